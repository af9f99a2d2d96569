/*
 * Parses one cook record: parseCookDayItemList fills the BaseItem header fields and then decodes
 * the record's "content" string as JSON of its own, whose "content" array yields CookDayItem
 * entries. parseCookShowItemList separately collects CookShowItem entries from a response whose
 * code is 0 and sorts them. Index getters return null out of range. compareTo orders records by
 * message_id, largest first. Equality and hashing are keyed on message_id, so list lookups treat
 * records with the same id as the same record.
 */
package com.norvonix.primary.cook;

import com.norvonix.primary.model.BaseItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookDetailItem   extends   BaseItem{

	String         pic_url;
	
	ArrayList<CookDayItem>   cookDayItems =  new  ArrayList<CookDayItem>();
	ArrayList<CookShowItem>   cookShowItems  =  new   ArrayList<CookShowItem>();
	
	public  void  parseCookDayItemList(JSONObject   json){
		
		message_id  = json.optLong("business_id");
		content = json.optString("content");
		title  = json.optString("title");
		publish_time = json.optString("publish_time");
		publisher_id = json.optLong("account_id");
		publisher_name = json.optString("account_name");
		head_url = json.optString("account_url");
		begin_time =  json.optString("begin_date");
		end_time =  json.optString("end_date");
		pic_url  = json.optString("pic_url");
		number = 1;
		// optString gives an empty string for a missing key, so parsing is skipped then; if the
		// string is not valid JSON, the exception is swallowed and the day list stays empty.
		if(!content.equals("")){
			try {
				JSONObject  jsnobject = new JSONObject(content);
				JSONArray	jsnarray = jsnobject.optJSONArray("content");
				if(jsnarray  != null){
					int   len = jsnarray.length();
					for(int  i =0 ;i < len ;i++){
						JSONObject   temp =   jsnarray.optJSONObject(i);
						if(temp == null)continue;
						CookDayItem  cookdayitem  =  new   CookDayItem();
						cookdayitem.parseCookDayItem(temp);
						cookDayItems.add(cookdayitem);
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	public   void  parseCookShowItemList(JSONObject  jsonobject){
		
		if(jsonobject == null) {
			return;
		}
		
		// The default of 1 makes a response without "code" count as a failure, so nothing is
		// added.
		int  code = jsonobject.optInt("code",1);
		if(code == 0){
			JSONArray  jsnarray  = jsonobject.optJSONArray("target");
			if(jsnarray != null){
				int len = jsnarray.length();
				if(len > 0){
					for(int i = 0;i < len ;i++){
						JSONObject   temp = jsnarray.optJSONObject(i);
						if(temp  == null)continue;
						CookShowItem   item = new   CookShowItem();
						item.parseCookShowItem(temp);
						cookShowItems.add(item);
					}
					// The sort runs only after every entry is appended, and it also reorders
					// entries kept from earlier calls, since the list is never cleared here.
					Collections.sort(cookShowItems);
				}
			}
		}
	}
	
	public   int  getCookShowItemCount(){
		
		return   cookShowItems.size();
	}
	
	public  CookShowItem  getCookShowItem(int position){
		
		CookShowItem   item = null;
		if(position >= 0&& position  < cookShowItems.size())
			item =  cookShowItems.get(position);
		
		return item;
	}
	
	public void  deleteCookShowItem(int position){
		
		if(position >= 0&& position  < cookShowItems.size()){
			cookShowItems.remove(position);
		}
	}
	
	
	public void clearCookShowItem(){
		
		cookShowItems.clear();;
	}
	
	public    int  getCookDayItemCount(){
		
		return   cookDayItems.size();
	}
	
	public   CookDayItem    getCookDayItem(int position){
		
		CookDayItem  cookdayitem = null ;
		if(position >= 0&& position  < cookDayItems.size())
		 cookdayitem =   cookDayItems.get(position);
		
		return cookdayitem ;
	}
	
	
	
	
	/**
	 * @effects 比较大小
	 */
	public int compareTo(BaseItem item) {
		// Larger ids come first: for ids 5 and 3, 5 against 3 gives -1, so 5 sorts ahead.
		return message_id > item.message_id ? -1
				: (message_id < item.message_id ? 1 : 0);
	}

	/**
	 * @effects 判断两个留言是否相同,比较Id,经常用在contains方法中
	 * 
	 */
	public boolean equals(Object o) {
		// Two records with the same message_id are equal even when their other fields differ; any
		// other object falls back to the superclass comparison.
		if (o instanceof CookDetailItem && ((CookDetailItem) o).message_id == this.message_id) {
			return true;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, so records with equal
		// ids hash alike in hashed collections.
		return (int) (message_id ^ (message_id >>> 32));
	}
	
	
	
	
}
