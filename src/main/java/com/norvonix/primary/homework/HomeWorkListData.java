/*
 * Holds the homework list and its Page, fills the list from a response JSON, and records the
 * newest message id in RedDataUtil under "CLASS_HOMEWORK". Because HomeWorkItem equality uses
 * message_id, lookups, contains and remove all work by id.
 */
package com.norvonix.primary.homework;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkListData {
	public Page page = new Page();
	public ArrayList<HomeWorkItem> list = new ArrayList<HomeWorkItem>();
	public int maxid;
	public int minid;
	
	public int getCount() {
		return this.list.size();
	}

	public void addDynamicItem(HomeWorkItem item) {
		// contains uses HomeWorkItem.equals, so an item whose message_id is already listed is
		// skipped.
		if (item != null && !list.contains(item)) {
			list.add(item);
		}
	}

	public void delHomeWorkItem(long message_id) {
		HomeWorkItem itemSearched = null;
		for (int i = 0; i < list.size(); i++) {
			BaseItem itemTemp = list.get(i);
			if (message_id == itemTemp.message_id) {
				itemSearched = (HomeWorkItem) itemTemp;
				break;
			}
		}

		if (itemSearched != null) {
			// Only the first item with the matching id is removed.
			list.remove(itemSearched);
		}
	}

	public HomeWorkItem getItem(int position) {
		HomeWorkItem item;
		// Out-of-range positions give null, which the adapter renders as a blank row.
		if (position >= 0 && position <= list.size() - 1) {
			item = list.get(position);
		} else {
			item = null;
		}
		return item;
	}

	public List<HomeWorkItem> getListData() {
		return (list != null) ? list : new ArrayList<HomeWorkItem>();
	}

	public void parseHomeWorkJsonObject(JSONObject jsonObject) {
		if (jsonObject != null) {
			int retcode = jsonObject.optInt("code");
			// Only code 0 is parsed; items are appended without the duplicate check used by
			// addDynamicItem.
			if (retcode == 0) {
				JSONArray jsonArray = jsonObject.optJSONArray("target");
				if (jsonArray != null) {
					int len = jsonArray.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							if (item != null) {
								HomeWorkItem homeworkItem = new HomeWorkItem();
								homeworkItem.parseHomeWorkItem(item);
								list.add(homeworkItem);
							}
						}
						// After the descending sort index 0 holds the largest id, including items
						// already in the list: with 7 and 9 present and 8 parsed, 9 is stored.
						Collections.sort(list);
						RedDataUtil.getInstance().put("CLASS_HOMEWORK", list.get(0).getMessage_id());
						RedDataUtil.getInstance().commit();
					}
				}
			}
		}
	}
	
	/**
	 * Smallest message_id in the list, or 0 when it is empty.
	 */
	public Long getMinId() {
		Long minid = 0L;
		if (!list.isEmpty()) {
			minid = list.get(0).message_id;
		}
		for (HomeWorkItem homeworkItem : list) {
			if (minid > homeworkItem.message_id) {
				minid = homeworkItem.message_id;
			}
		}
		return minid;
	}
	
	public Long getMaxId() {
		Long maxid = 0L;
		// Read from the stored value, not the list; 0 if nothing was ever stored.
		maxid = RedDataUtil.getInstance().getLong("CLASS_HOMEWORK", 0L);
		return maxid;
	}

	public void clearData() {
		list.clear();
	}

	public void sort() {
		Collections.sort(list);
	}

	public boolean updateItem(int position, HomeWorkItem homeWorkItem) {
		// list.set throws for an out-of-range position; otherwise the result is always true.
		list.set(position, homeWorkItem);
		return true;
	}
}
