/*
 * Holds the school news items the list screen displays and turns server replies into items. Each
 * successful parse appends the reply's items, sorts the whole list by the items' own ordering, and
 * saves the first item's business id under "SCHOOL_NEWS". getMaxId later reads that id back as the
 * refresh anchor, while getMinId scans the held items for the load-more anchor.
 */
package com.norvonix.primary.school_news;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.model.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolNewsListData {
	public Page page;
	public int maxid;
	public int minid;
	public ArrayList<SchoolNewsItem> list;

	public SchoolNewsListData() {
		page = new Page();
		list = new ArrayList<SchoolNewsItem>();
	}

	public void parseSchoolNewsJsonObject(JSONObject response) {
		SchoolNewsItem item = null;
		JSONObject temp = null;
		if (response != null) {
			int code = response.optInt("code");
			// Only a code of 0 with a non-empty "target" array changes anything; other replies
			// leave the list and the stored id as they were.
			if (code == 0) {
				JSONArray ar = response.optJSONArray("target");
				if (ar != null) {
					int len = ar.length();
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							temp = ar.optJSONObject(i);
							// Entries that are not JSON objects are skipped.
							if (temp != null) {
								item = new SchoolNewsItem();
								item.parseSchoolNewsItem(temp);
								list.add(item);
							}
						}
						Collections.sort(list);
						// After sorting, the first item's id is stored and committed so later
						// refreshes start from it.
						RedDataUtil.getInstance().put("SCHOOL_NEWS",list.get(0).getBusinessId());
						RedDataUtil.getInstance().commit();
					}
				}
			}
		}
	}

	public int getCount() {
		return list.size();
	}

	public void addItem(SchoolNewsItem item) {
		// Duplicates are judged by the item's equals, so an equal item is not added twice.
		if (item != null && !list.contains(item)) {
			list.add(item);
		}
	}

	public void delItem(long id) {
		SchoolNewsItem it = null;
		for (int i = 0; i < list.size(); i++) {
			SchoolNewsItem item = list.get(i);
			// Only the first item with a matching id is removed.
			if (id == item.getBusinessId()) {
				it = item;
				break;
			}
		}
		if (it != null)
			list.remove(it);
	}

	public SchoolNewsItem getItem(int position) {
		SchoolNewsItem item = null;
		// Out-of-range positions, including -1, give null rather than throwing.
		if (position >= 0 && position <= list.size() - 1) {
			item = list.get(position);
		}
		return item;
	}

	public boolean updateItem(int k, SchoolNewsItem item) {
		list.set(k, item);
		return true;
	}
	
	public List<SchoolNewsItem> getListData() {
		return list != null ? list : new ArrayList<SchoolNewsItem>();
	}

	public Long getMinId() {
		Long minid = 0l;
		// Example: ids 30, 12 and 25 give 12; an empty list gives 0.
		if (!list.isEmpty()) {
			minid = list.get(0).getBusinessId();
		}
		for (SchoolNewsItem item : list) {
			if (minid > item.getBusinessId()) {
				minid = item.getBusinessId();
			}
		}
		return minid;
	}

	public Long getMaxId() {
		Long maxid = 0l;
		// Returns the id stored by the last successful parse, or 0 if none has been stored.
		return RedDataUtil.getInstance().getLong("SCHOOL_NEWS", 0);
	}

	public void clearData() {
		list.clear();
	}

	public void sort() {
		Collections.sort(list);
	}
}
