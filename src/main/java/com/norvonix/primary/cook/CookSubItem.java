/*
 * Fills desc and value from JSON, with missing keys becoming "". Parsing leaves belong untouched,
 * so any day number must be set by the caller.
 */
package com.norvonix.primary.cook;

import java.io.Serializable;

import org.json.JSONObject;

/** 食谱某天的一项：desc（餐次/时间）、value（内容）；belong 为周几（1-7，0 为默认）。 */
public class CookSubItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String desc;
	public String value;
	public int belong;

	public void parseCookSubItem(JSONObject json) {
		desc = json.optString("desc");
		value = json.optString("value");
	}
}
