/*
 * Builds a school record from a JSON object in its constructor. Counts such as classnumber,
 * studentnumber and teachernumber are not read there and stay 0 until assigned. It is
 * Serializable, with the logo bitmap excluded.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class School implements Serializable {
	private static final long serialVersionUID = -7357802127233441160L;
	public long school_id;
	public String school_name;
	public String school_desc;
	public String logo_url;
	/**
	 * Transient, so it is null after deserialization; the serialized form keeps only logo_url.
	 */
	public transient Bitmap logobitmap;
	public String[] pictures;
	public int classnumber;
	public int studentnumber;
	public int absenceclassnumber;
	public int absencenumber;
	public int teachernumber;
	public int getSchool_type() {
		return school_type;
	}

	public void setSchool_type(int school_type) {
		this.school_type = school_type;
	}

	public int school_type;
	public School(JSONObject data){
		school_id = data.optLong("school_id");
		school_name = data.optString("school_name");
		school_desc = data.optString("school_desc");
		// The logo URL comes from the school_logo key, not logo_url.
		logo_url = data.optString("school_logo");
		school_type = data.optInt("school_type");
		
		// optJSONArray returns null when picture_urls is absent or not an array; the school then
		// has no pictures.
		JSONArray picArray = data.optJSONArray("picture_urls");
		int len = picArray == null ? 0 : picArray.length();
		String[] pictures = new String[len];
		for (int i = 0; i < len; i++) {
			try {
				// If getString throws, that slot stays null and the remaining pictures are still
				// read.
				pictures[i] = picArray.getString(i);
			} catch (JSONException e) {
					
			}
		}
		// The array is built locally first, so pictures always ends up non-null, with length 0
		// when there are none.
		this.pictures = pictures;
	}
	
	public long getSchool_id() {
		return school_id;
	}
	public void setSchool_id(long school_id) {
		this.school_id = school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getSchool_desc() {
		return school_desc;
	}
	public void setSchool_desc(String school_desc) {
		this.school_desc = school_desc;
	}
}
