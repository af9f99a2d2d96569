/*
 * Holds one day's entries parsed from JSON: parseCookDayItem stores the "day" string and appends
 * one CookSubItem for each object in the "details" array. The getters expose those entries by
 * index, and compareTo orders days from largest to smallest string.
 */
package com.norvonix.primary.cook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookDayItem implements Comparable<CookDayItem>, Serializable{

	private static final long serialVersionUID = 5949760232750153390L;
	
	public  String day = new  String();
	
	public List<CookSubItem> list = new ArrayList<CookSubItem>();
	
	public void  parseCookDayItem(JSONObject  json){
			
		this.day  = json.optString("day");
		JSONArray  jsnarray =  json.optJSONArray("details");
		// The day is already set when "details" is missing, so the item keeps a day with whatever
		// entries it held before; because parsing only appends, calling it twice on the same
		// object duplicates the entries.
		if(jsnarray  == null)return;
		int  len = jsnarray.length();
		for(int i = 0; i < len ;i++){
			JSONObject  temp  = jsnarray.optJSONObject(i);
			if(temp  == null)continue;
			CookSubItem    subitem =  new   CookSubItem();
			subitem.parseCookSubItem(temp);
			list.add(subitem);
		}
	}
	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int   getCount(){
		
		return list.size();
	}
	
	public  CookSubItem  getItem(int  position){
		
		CookSubItem   item = null ;
		
		// Any index outside 0..size-1, including every index on an empty list, returns null rather
		// than throwing.
		if(position >= 0&&  position <= list.size() -1){
			
			item = list.get(position);
		}
		
		return item;
	}

	public List<CookSubItem> getList() {
		return list;
	}

	public void setList(List<CookSubItem> list) {
		this.list = list;
	}
	
	/**
	 * The operands are swapped so the larger day sorts first; the comparison is by string, so "9"
	 * sorts before "10" because "9" is lexicographically greater.
	 */
	public int compareTo(CookDayItem item) {

		/**
		 * @effects 比较大小 这里按照day来排序，越大的排在前面
		 */
		return item.day.compareTo(this.day);
	}
	
}
