/*
 * Fills one teacher contact from a JSON object, reusing account_no as the phone number and adding
 * course and position.
 */
package com.norvonix.primary.addressbook;

import org.json.JSONObject;

public class TeacherAddressItem extends AddressItem {
	protected String course;
	protected String position;

	@Override
	public void parse(JSONObject json) {
		accountId = json.optLong("account_id");
		name = json.optString("account_name", "");
		picUrl = json.optString("picture_url");
		account_no = json.optString("account_no", "");
		phone = account_no;
		sex = json.optInt("sex");
		cornet = json.optString("cornet", "");
		im_id = json.optString("im_id");

		course = json.optString("course", "");
		position = json.optString("position", "");
		// The literal text "null" becomes empty for cornet and course; position keeps it.
		if (cornet.equals("null")) {
			cornet = "";
		}
		if (course.equals("null")) {
			course = "";
		}
	}

	public String getCourse() {
		return course;
	}

	public String getPosition() {
		return position;
	}
}
