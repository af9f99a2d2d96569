/*
 * Keeps a page marker and a list of AbsenceItem objects built from server responses, with helpers
 * to add, remove, replace, fetch and sort items. Ordering follows AbsenceItem.compareTo, which
 * puts the largest absenceId first. After each non-empty parse, the first id is saved through
 * RedDataUtil under a key chosen by app type.
 */
package com.norvonix.primary.absence.model;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsenceListData {

	public Page page = new Page();
	public ArrayList<AbsenceItem> list = new ArrayList<AbsenceItem>();
	
	public int getCount() {
		return list.size();
	}

	public void addDynamicItem(AbsenceItem item){

		// contains compares by absenceId, so an item whose id is already listed is dropped; new
		// items go on the end unsorted.
		if(item!=null &&!list.contains(item)){
			list.add(item);
		}	
	}
	
	/**
	 * 解析从服务器返回的请假数据
	 */
	public void parseAbsenceData(JSONObject json){
		if(json!=null){
			int code = json.optInt("code");
			if(code == 0){
				JSONArray array = json.optJSONArray("target");
				if(array!=null){
					int len = array.length();
					if(len>0 ){
						for (int i = 0; i < len; i++) {
							JSONObject temp = array.optJSONObject(i);
							if(temp!=null){
								AbsenceItem absenceitem = new AbsenceItem();
								absenceitem.parseAbsenceItem(temp);
								// Parsed items are appended to whatever the list already holds, so
								// successive responses accumulate. The sort below then puts the
								// largest id at index 0 for the stored value.
								list.add(absenceitem);
							}
							
						}
						//对请假列表按先后排序
						Collections.sort(list);
						if (UserDataManager.getInstance().getAppType() == 3) {
							RedDataUtil.getInstance().put("BABY_ABSENCE", list.get(0).absenceId);
						}else{
							RedDataUtil.getInstance().put("CLASS_ABSENCE", list.get(0).absenceId);
						}
						RedDataUtil.getInstance().commit();
					}
				}

			}
		}

	}
	
	/**
	 * 根据msgId删除请假条目
	 * @param msgId 请假ID
	 */
	public void delAbsenceItem(long msgId){
		AbsenceItem item = null;
		for (int i = 0; i < list.size();i++) {
			AbsenceItem temp = list.get(i);
			if(msgId == temp.absenceId){
				item =temp;
				break;
			}
		}
		if(item!=null){
			list.remove(item);
		}

	}
	
	/**
	 * 根据position获取请假条目
	 * @param position 条目在列表中的位置
	 */
	public AbsenceItem getItem(int position) {
		// With 3 items, positions 0 to 2 return an item, while -1 or 3 return null.
		return position >= 0 && position <= list.size() - 1 ? list.get(position) : null;
	}

	public boolean updateAbsenceItem(int position,AbsenceItem item) {
		list.set(position, item);
		return true;
	}
	
	public Long getMinId() {
		Long minid = 0L ;
		if(!list.isEmpty()){
			minid = list.get(0).absenceId;
		}
		for (AbsenceItem item : list) {
			// Example: ids 9, 5, 7 start minid at 9 and lower it to 5; an empty list returns 0.
			if(minid > item.absenceId){
				minid = item.absenceId;
			}
		}
		return minid;
	}

	public Long getMaxId() {
		// Index 0 holds the largest id only while the list is in the order left by
		// parseAbsenceData or sort(); items added since then are not considered. An empty list
		// gives 0.
		return list.size() != 0 ? list.get(0).absenceId : Long.valueOf(0L);
	}

	public List<AbsenceItem> getListData(){
		return  list != null ?list :new ArrayList<AbsenceItem>();
	}

	public void clearData(){
		list.clear();
	}

	public void sort(){
		Collections.sort(list);
	}
}
