/*
 * Holds the album or class-space entries loaded from JSON in one list, kept newest first by
 * sorting on message id. It also records the highest id seen per entry type in RedDataUtil.
 * parseAlbumListData fills the list and stores that id. The adapter and other callers read the
 * list back through getCount, getItem and the paired album and space accessors, which all act on
 * the same list.
 */
package com.norvonix.primary.albumn;

import com.norvonix.primary.common.file.RedDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumnData {
	public ArrayList<AlbumnItem> list = new ArrayList<AlbumnItem>();
	public int maxid;
	public int minid;


	public int getCount() {
		return list.size();
	}

	public void addAlbumnItem(AlbumnItem item) {
		// Skips null and anything the list already contains by equals, so adding the same entry
		// twice keeps one copy.
		if (item != null && !list.contains(item))
			list.add(item);
	}

	public AlbumnItem getDynamicByMsgid(Long msgId) {
		AlbumnItem item = null;
		for (int i = 0; i < list.size(); i++) {
			AlbumnItem temp = list.get(i);
			if (msgId.compareTo(temp.message_id) == 0) {
				item = temp;
				break;
			}
		}
		return item;
	}

	public void delAlbumnItem(long msgId) {
		AlbumnItem item = null;
		for (int i = 0; i < list.size(); i++) {
			AlbumnItem temp = list.get(i);
			if (msgId == temp.message_id) {
				item = temp;
				break;
			}

		}
		if (item != null) {
			list.remove(item);
		}

	}

	public AlbumnItem getItem(int position) {
		// An out-of-range position, including any position on an empty list, returns null instead
		// of throwing.
		if (position >= 0 && position <= list.size() - 1) {
			return list.get(position);
		} else {
			return null;
		}
	}

	public List<AlbumnItem> getListData() {
		if (list != null) {
			// Sorts in place and hands back the live list, not a copy, so callers see later
			// changes.
			sort();
			return list;
		} else {
			return new ArrayList<AlbumnItem>();
		}
	}

	public void clearData() {
		list.clear();
	}

	public void sort() {
		Collections.sort(list);
	}

	public Long getMinAlbumn() {
		Long minid = 0L;
		if (list.size() != 0) {
			// After sorting, the last entry has the smallest id: with ids 9, 7 and 4 this returns
			// 4. An empty list gives 0.
			minid = list.get(list.size() - 1).message_id;
		}
		return minid;
	}

	public long getMaxId() {
		long maxId = 0;
		if (list.size() > 0) {
			maxId = list.get(0).message_id;
		}
		return maxId;
	}



	public Long getMaxAlbumn() {
		// Reads the stored value rather than the list, so it reflects the last parse even after
		// clearData.
		Long maxid = RedDataUtil.getInstance().getLong("BABY_ALBUMN",
				0L);
		return maxid;
	}

	public Long getMaxSpace() {
	Long number=RedDataUtil.getInstance().getLong("CLASS_SPACE",0L);
	return number;
	}

	public void sortAlbumnData() {
		sort();
	}

	public int getAlbumnDataCount() {
		return getCount();
	}

	public AlbumnItem getAlbumnData(int position) {
		return getItem(position);
	}

	public ArrayList<AlbumnItem> getAlbumns() {
		return list;
	}

	public AlbumnItem getAlbumnDynamicByMsgid(long msgId) {
		return getDynamicByMsgid(msgId);
	}

	public void sortSpaceData() {
		sort();
	}

	public int getSpaceDataCount() {
		return getCount();
	}

	public AlbumnItem getSpaceData(int position) {
		return getItem(position);
	}

	public ArrayList<AlbumnItem> getSpaceList() {
		return list;
	}

	public AlbumnItem getSpaceDynamicByMsgid(long msgId) {
		return getDynamicByMsgid(msgId);
	}

	public void parseAlbumListData(JSONObject json) {

		JSONArray array = json.optJSONArray("target");
		if (array != null) {
			int len = array.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					JSONObject temp = array.optJSONObject(i);
					if (temp != null) {
						AlbumnItem item = new AlbumnItem();
						item.parseAlbumItem(temp);
						// Entries are appended without the duplicate check used by addAlbumnItem.
						list.add(item);
					}
				}
				// 排序，按id从大到小
				Collections.sort(list);
				// 用第一条记录（id最大）的id保存当前的最大id

				switch (list.get(0).business_type) {

				// The type of the newest entry picks the key: type 2 stores under CLASS_SPACE,
				// type 3 under BABY_ALBUMN, and any other type stores nothing.
				case 2:
					RedDataUtil.getInstance().put("CLASS_SPACE", list.get(0).message_id);
					RedDataUtil.getInstance().commit();
					 
					break;
				case 3:
					RedDataUtil.getInstance().put("BABY_ALBUMN", list.get(0).message_id);
					RedDataUtil.getInstance().commit();
					break;

				}
			}
		}
	}

}
