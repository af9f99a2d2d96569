/*
 * Keeps an ordered list of students. parseStudentListData replaces it with the entries of a JSON
 * target array and sorts them by first letter, and the other methods look items up, set or clear
 * selection flags, or update a picture URL in place.
 */
package com.norvonix.primary.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentListData {
	private ArrayList<StudentItem> listData = new ArrayList<StudentItem>();

	public void parseStudentListData(JSONObject json) {
		if (listData != null) {
			listData.clear();
		}
		JSONArray array = json.optJSONArray("target");
		if(array!=null)
		{
			int len = array.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
			    	JSONObject temp = array.optJSONObject(i);
			    	if (temp != null) {
			    		StudentItem item = new StudentItem(temp);
			    		listData.add(item);
			    	}
				}
			}
			// Collections.sort is stable, so students with the same first letter keep their JSON
			// order.
			Collections.sort(listData);
		}
	}
	
	public int getCount() {
		return listData.size();
	}

	public StudentItem getItem(int position) {
		if (position >=0 && position <= listData.size() - 1)
			return listData.get(position);
		else
			return null;
	}
	public StudentItem getItemById(long id) {
		for(StudentItem item:listData)
		{
		// Unboxes student_id and compares the numbers, returning the first match, or null if none
		// matches.
		if(item.student_id==id)
			return item;
		}
			return null;
	}
	
    /**
     * Returns the live list, not a copy, so changes made through it show in this object.
     */
    public List<StudentItem> getDataList() {
		return listData;
	}
	
    public void setStudentItemSelected(int position, boolean isSelected) {
		if (position >=0 && position <= listData.size() - 1)
			listData.get(position).isSelected = isSelected;
	}
	
	public void setAllStudentSelected() {
		for (StudentItem item : listData) {
			item.isSelected=true;
		}
	}
	
	public void clearData() {
		if (listData != null) {
			listData.clear();
		}
	}
	
	public void clearAllStudentSelected() {
		for (StudentItem item : listData) {
			item.isSelected=false;
		}
	}

	/**
	 * Appends without sorting or removing duplicates.
	 */
	public void addAllStudent(List<StudentItem> students) {
		listData.addAll(students);
	}

	public void updateStudentHeadById(Long studentid, String headurl) {
		for(StudentItem stu:listData){
			// Only the first student with a matching id is changed.
			if (Long.valueOf(stu.student_id).compareTo(studentid) == 0) {
				stu.picture_url = headurl;
				break;
			}
		}
	}
}
