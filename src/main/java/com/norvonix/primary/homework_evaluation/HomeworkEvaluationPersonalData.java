/*
 * Holds one student's page data: the full item list, its category data and the current list that
 * the adapter shows. parse fills the items and categories. The activity then copies the full list
 * into the current list, and getList(type, list) refilters it by category ids.
 */
package com.norvonix.primary.homework_evaluation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业点评-个人主页数据
 */
public class HomeworkEvaluationPersonalData implements Serializable {

	private ArrayList<HomeworkEvaluationItem> mList = new ArrayList<HomeworkEvaluationItem>();
	
	private HomeworkCategoryData mData = new HomeworkCategoryData();
	
	private ArrayList<HomeworkEvaluationItem> mCurrentList = new ArrayList<>();
	
	/**
	 * Expects a "target" object holding "categories" and "items". Categories are cleared and
	 * reparsed, but items are appended to mList, so a second call keeps the earlier items.
	 */
	public void parse(JSONObject json) {
		JSONObject target = json.optJSONObject("target");
		JSONArray category = target.optJSONArray("categories");
		JSONArray items = target.optJSONArray("items");
		mData.clear();
		mData.parse(category);
		for (int i = 0; i < items.length(); i++) {
			JSONObject object = items.optJSONObject(i);
			HomeworkEvaluationItem item = new HomeworkEvaluationItem();
			item.parse(object);
			mList.add(item);
		}
	}
	
	public HomeworkCategoryData getCategory() {
		return mData;
	}
	
	/**
	 * Counts the current filtered list, which is what the adapter's positions index; getItem reads
	 * the full list instead.
	 */
	public int getCount() {
		return mCurrentList.size();
	}

	public HomeworkEvaluationItem getItem(int position) {
		return mList.get(position);
	}
	
	public HomeworkEvaluationItem getCurrentItem(int position) {
		return mCurrentList.get(position);
	}
	
	public ArrayList<HomeworkEvaluationItem> getList() {
		return mList;
	}
	public ArrayList<HomeworkEvaluationItem> getCurrentList() {
		return mCurrentList;
	}
	
	/**
	 * Appends the matches to the given list, creating one if null, in mList order. For example,
	 * type [3] with items of cat ids 3, 5 and 3 adds the first and third items; an empty type adds
	 * nothing.
	 */
	public ArrayList<HomeworkEvaluationItem> getList(ArrayList<Integer> type, ArrayList<HomeworkEvaluationItem> list) {
		if (list == null) {
			list = new ArrayList<HomeworkEvaluationItem>();
		}
		for (int i = 0; i < mList.size(); i++) {
			HomeworkEvaluationItem item = mList.get(i);
			if (type.contains(item.getCat_id())) {
				list.add(item);
			}
		}
		return list;
	}
}
