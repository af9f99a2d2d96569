/*
 * Starts empty and is filled by parseSchoolNewsItem; until that call the getters return null or 0.
 * Sorting puts the largest business id first.
 */
package com.norvonix.primary.school_news;

import org.json.JSONObject;

/** 校园新闻的一条：标题、时间、浏览次数、封面、链接；按 id 从大到小排序。 */
public class SchoolNewsItem implements Comparable<SchoolNewsItem> {

	private long businessId;
	private String title;
	private String time;
	private int count;
	private String coverUrl;
	private String linkUrl;

	public void parseSchoolNewsItem(JSONObject json) {
		businessId = json.optLong("business_id");
		title = json.optString("title");
		// A missing publish_time gives null, while the other strings fall back to "", so only
		// getTime needs a null check.
		time = json.optString("publish_time", null);
		count = json.optInt("read_count");
		coverUrl = json.optString("cover_url");
		linkUrl = json.optString("link");
	}

	public long getBusinessId() {
		return businessId;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	@Override
	public int compareTo(SchoolNewsItem item) {
		// Descending order: for ids 12 and 7 this returns -1, so 12 sorts first; equal ids give 0.
		return businessId > item.businessId ? -1 : (businessId < item.businessId ? 1 : 0);
	}
}
