/*
 * Reads only business_id from JSON, which is 0 when absent, and orders items by it from largest to
 * smallest.
 */
package com.norvonix.primary.cook;

import java.io.Serializable;

import org.json.JSONObject;

/** 食谱展示的一条记录；按 business_id 从大到小排序。 */
public class CookShowItem implements Comparable<CookShowItem>, Serializable {

	private static final long serialVersionUID = 1L;

	private long businessId;

	public void parseCookShowItem(JSONObject json) {
		businessId = json.optLong("business_id");
	}

	@Override
	public int compareTo(CookShowItem item) {
		// With ids 9 and 5, 9 sorts first. Comparing the values avoids casting a long difference
		// to int.
		return businessId > item.businessId ? -1 : (businessId < item.businessId ? 1 : 0);
	}
}
