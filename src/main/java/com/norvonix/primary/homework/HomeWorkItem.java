/*
 * Homework entry whose BaseItem fields are filled from one server JSON object. Ordering, equality
 * and hash code all depend only on message_id, with larger ids sorting first.
 */
package com.norvonix.primary.homework;

import com.norvonix.primary.R;
import com.norvonix.primary.model.BaseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkItem extends BaseItem{

	public void parseHomeWorkItem(JSONObject jsonObject){
		if (jsonObject != null) {
			// opt getters give 0 or an empty string for missing keys, so an entry without
			// business_id gets message_id 0.
			this.message_id = jsonObject.optLong("business_id");
			this.title = jsonObject.optString("title");
			this.content = jsonObject.optString("content");
			this.publisher_id = jsonObject.optLong("account_id");
			this.publisher_name = jsonObject.optString("account_name");
			this.head_url = jsonObject.optString("account_url");

			this.picid = R.drawable.class_homework;
			JSONArray classarrayurls = jsonObject.optJSONArray("picture_urls");
			// Picture URLs are joined with a comma after each, e.g. ["a","b"] becomes "a,b,"; a
			// missing or empty array gives "" and entries that fail getString are skipped.
			String classpicURLS = new String();
			if (classarrayurls != null) {
				for (int j = 0; j < classarrayurls.length(); j++) {
					try {
						String temppicurls = classarrayurls.getString(j);
						classpicURLS += temppicurls + ",";
					} catch (JSONException e) {
					}
				}
			}
			this.picurls = classpicURLS;
			this.referenceid = jsonObject.optLong("class_id");
			this.publish_time = jsonObject.optString("publish_time");
			this.number = 1;

		}
	}

	/**
	 * Descending by message_id: comparing 5 with 3 returns -1, so 5 sorts first.
	 */
	@Override
	public int compareTo(BaseItem another) {
		if(this.message_id > another.message_id){
			return -1;
		}else if(this.message_id < another.message_id){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean hasEqual = false;
		if(o instanceof HomeWorkItem){
			HomeWorkItem homeworkItem = (HomeWorkItem) o;
			if(this.message_id == homeworkItem.message_id){
				hasEqual = true;	
			}			
		}else{
			// Objects that are not HomeWorkItem fall back to BaseItem's equality.
			hasEqual = super.equals(o);
		}
		return hasEqual;
	}

	@Override
	public int hashCode() {
		// Same folding as Long.hashCode, so items equal by message_id share a hash.
		return (int) (message_id ^ (message_id >>> 32));
	}
}
