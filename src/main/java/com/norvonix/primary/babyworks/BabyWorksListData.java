/*
 * Holds the list of work items behind the grid and the ids used to page it. Server JSON is parsed
 * into items, which are appended and sorted by the items' own ordering. The first item's
 * businessId is then saved under "SCHOOL_WORKS" and read back by getMaxId, while getMinId takes
 * the last item's businessId.
 */
package com.norvonix.primary.babyworks;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.model.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @类名称：BabyWorksListData 
 * @类描述：作品墙数据管理类，包含数据管理
 */
public class BabyWorksListData {
	public ArrayList<BabyWorksItem> list;
	public int minid;
	public int maxid;
	public Page page = new Page();

	public BabyWorksListData() {
		list = new ArrayList<BabyWorksItem>();
	}
	public int getCount() {
		return list.size();
	}
	public void addItem(BabyWorksItem item) {
		if (item != null) {
			if(!list.contains(item)){
				list.add(item);
			}
		}
	}
	/**
	 * Removes only the first item whose businessId equals msgId; when nothing matches, the list is
	 * unchanged.
	 */
	public void delItem(long msgId) {
		BabyWorksItem item = null;
		for (int i = 0; i < list.size(); i++) {
			BabyWorksItem temp = list.get(i);
			if (msgId == temp.getBusinessId()) {
				item = temp;
				break;
			}
		}
		if (item != null){
			list.remove(item);
		}
	}
	public BabyWorksItem getItem(int position) {
		BabyWorksItem item = null;
		// A position out of range returns null; with 3 items, position 3 or -1 gives null.
		if (position >= 0 && position <= list.size() - 1) {
			item = list.get(position);
		}
		return item;
	}
	public boolean updateItem(int position, BabyWorksItem item) {
		list.set(position, item);
		return true;
	}
	public List<BabyWorksItem> getListData(){
		return this.list != null ? this.list:new ArrayList<BabyWorksItem>();
	}
	/**
	 * Falls back to 0 when the list is empty, which is the same id the activity sends on its first
	 * request.
	 */
	public Long getMinId(){
		return list.size() != 0 ? list.get(list.size() - 1).getBusinessId():0l;
	}
	public Long getMaxId(){
		return RedDataUtil.getInstance().getLong("SCHOOL_WORKS", 0L);
	}
	public void clearData(){
		list.clear();
	}
	public void sort() {
		Collections.sort(list);
	}
	
	public int getBabyWorksCount() {
		return getCount();
	}
	
	public Object getBabyWorksItem(int position) {
		return getItem(position);
	}
	
	public Object updateBabyWorksItem(int position, BabyWorksItem item) {
		return updateItem(position, item);
	}
	public void parseBabyWorksJsonObject(JSONObject json) {
		if (json != null) {
			// Only code 0 is processed; any other code, or a missing target array, leaves the list
			// as it was.
			int code = json.optInt("code");
			if (code == 0) {
				JSONArray array = json.optJSONArray("target");
				if (array != null) {
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = array.optJSONObject(i);
						if (temp != null) {
							BabyWorksItem item = new BabyWorksItem(temp);
							list.add(item);
							sort();
						}
					}
					if (list.size() > 0){
						RedDataUtil.getInstance().put("SCHOOL_WORKS", list.get(0).businessId);
						RedDataUtil.getInstance().commit();
					}
				}
			}
		}
	}
}
