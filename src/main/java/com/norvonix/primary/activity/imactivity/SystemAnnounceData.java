/*
 * Parses the "target" array of a JSON object into announcement items, appending them to the list
 * and sorting it by SystemAnnounceItem's own ordering. After a parse it saves the first sorted
 * item's business id under "SYSTEM_ANNOUNCE" through RedDataUtil and commits. The accessors read
 * from that sorted list, so position 0 is the entry whose id was saved.
 */
package com.norvonix.primary.activity.imactivity;

import com.norvonix.primary.common.file.RedDataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemAnnounceData implements Serializable {
	private ArrayList<SystemAnnounceItem> list = new ArrayList<SystemAnnounceItem>();

	/**
	 * New items are added to whatever the list already holds, so repeated calls accumulate. A null
	 * object, or a missing or empty array, leaves both the list and the saved value unchanged.
	 */
	public void parseSystemAnnounce(JSONObject myjsonobject) {
		if (myjsonobject != null) {
			JSONArray jsonarray = myjsonobject.optJSONArray("target");
			if (null != jsonarray && jsonarray.length() > 0) {
				for (int i = 0; i < jsonarray.length(); ++i) {
					JSONObject jo = jsonarray.optJSONObject(i);
					SystemAnnounceItem temp = new SystemAnnounceItem();
					temp.parse(jo);
					list.add(temp);
				}
				Collections.sort(list);
				RedDataUtil.getInstance().put("SYSTEM_ANNOUNCE",list.get(0).getBusiness_id());
				RedDataUtil.getInstance().commit();
			}
		}
	}

	public ArrayList<SystemAnnounceItem> getList() {
		return list;
	}

	public void setList(ArrayList<SystemAnnounceItem> list) {
		this.list = list;
	}

	public int getCount(){
		return list.size();
	}
	
	/**
	 * Returns the id of the first entry in sorted order, or 0 when the list is empty.
	 */
	public long getMaxId(){
		long id = 0;
		if(list.size() > 0){
			id = list.get(0).getBusiness_id();
		}
		return id;
	}
	
	/**
	 * Returns the id of the last entry in sorted order, or 0 when the list is empty.
	 */
	public long getMinId(){
		long id = 0;
		if(list.size() > 0){
			id = list.get(list.size()-1).getBusiness_id();
		}
		return id;
	}
	
	public void clear(){
		list.clear();
	}
	
	/**
	 * Positions at or past the end are ignored instead of throwing.
	 */
	public void deleteItem(int position){
		if(position < list.size()){
			list.remove(position);
		}
	}
	
	public SystemAnnounceItem getItem(int position){
		SystemAnnounceItem item = null;
		if(position < list.size()){
			item = list.get(position);
		}
		return item;
	}
}
