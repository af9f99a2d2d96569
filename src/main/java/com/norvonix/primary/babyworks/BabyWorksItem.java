/*
 * Reads one entry from a JSON object through optLong and optString, so a missing key gives 0 for
 * the id and an empty string for each text field.
 */
package com.norvonix.primary.babyworks;

import org.json.JSONObject;

/** 作品墙的一条作品：封面、详情链接、班级、学生、发布时间；按 id 从大到小排序。 */
public class BabyWorksItem implements Comparable<BabyWorksItem> {

	public long businessId;
	public String coverUrl;
	private String linkUrl;
	private String className;
	private String stuName;
	private String publishTime;

	public BabyWorksItem(JSONObject json) {
		businessId = json.optLong("business_id");
		coverUrl = json.optString("cover_url");
		linkUrl = json.optString("link");
		className = json.optString("class_name");
		stuName = json.optString("student_name");
		publishTime = json.optString("publish_time");
	}

	public long getBusinessId() {
		return businessId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getClassName() {
		return className;
	}

	public String getStuName() {
		return stuName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	@Override
	public int compareTo(BabyWorksItem item) {
		// Sorts by businessId, largest first: ids 5 and 9 sort as 9, 5. Comparing rather than
		// subtracting keeps the sign right for any pair of longs.
		return businessId > item.businessId ? -1 : (businessId < item.businessId ? 1 : 0);
	}
}
