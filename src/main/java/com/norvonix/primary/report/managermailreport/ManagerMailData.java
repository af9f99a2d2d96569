/*
 * Collects ManagerMailItem entries that are parsed from a server response. It keeps them sorted by
 * publish_time, newest first, after every insert. pareseGetParentFeed passes each JSON entry
 * through addLeaveMessage, then stores the largest business_id through RedDataUtil under
 * MANAGER_MAIL.
 */
package com.norvonix.primary.report.managermailreport;

import com.norvonix.primary.common.file.RedDataUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerMailData {

	private ArrayList<ManagerMailItem> managerMailItems = null;
	
	public ManagerMailData() {
		managerMailItems = new ArrayList<ManagerMailItem>();
	}

	/**
	 * Re-sorts the whole list on every add, so reads by position always follow compareTo order;
	 * parsing n entries sorts n times.
	 */
	public void addLeaveMessage(ManagerMailItem item) {
		managerMailItems.add(item);  
		Collections.sort(managerMailItems);
	}
	
	public ManagerMailItem getLeaveMessageByPosition(int position) {
		return managerMailItems.get(position);
	}
	
	public int getLeaveMessageSize() {
		return managerMailItems.size();
	}

	/**
	 * Starts from 0, so an empty list, or one holding only negative ids, yields 0.
	 */
	public Long getMaxLeaveMessageID() {
		Long maxid = (long) 0;
		for (ManagerMailItem item : managerMailItems) {
			if (item.business_id > maxid) {
				maxid = item.business_id;
			}
		}
		
		return maxid;
	}
	
	/**
	 * Seeds with the first item rather than 0 so that positive ids are not undercut, and an empty
	 * list returns 0; for example, ids 7, 3, 9 give 3.
	 */
	public Long getMinLeaveMessageID() {
		Long minid = (long) 0;
		if (!managerMailItems.isEmpty()) {
			minid = managerMailItems.get(0).business_id;
		}
		
		for (ManagerMailItem item : managerMailItems) {
			if (minid > item.business_id) {
				minid = item.business_id;
			}
		}
		
		return minid;
	}

	/**
	 * Returns the live list, so any change the caller makes alters this holder's contents and
	 * ordering.
	 */
	public ArrayList<ManagerMailItem> getAllLeaveMessages() {
		return managerMailItems;
	}

	public void clearLeaveMessage() {
		managerMailItems.clear();
	}
	
	public void pareseGetParentFeed(JSONObject json) {
	
		if (json != null) {
			int code = json.optInt("code");
			// optInt yields 0 when code is missing, so a response without code is treated as
			// success.
			if (code == 0) {
				JSONArray array = json.optJSONArray("target");
				if (array != null) {
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = array.optJSONObject(i);
						if (temp != null) {
							ManagerMailItem item = new ManagerMailItem(temp);
							addLeaveMessage(item);
						}
					}
					// 保存最大ID
					RedDataUtil.getInstance().put("MANAGER_MAIL", getMaxLeaveMessageID());
					RedDataUtil.getInstance().commit();
				}
			}
		}
	}
	
}
