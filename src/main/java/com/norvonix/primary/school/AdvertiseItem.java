/*
 * Represents one advertisement entry read from JSON, compared and hashed by its picture address
 * alone, so entries with the same image count as equal.
 */
package com.norvonix.primary.school;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvertiseItem implements Serializable {
	private static final long serialVersionUID = 6338163237572044695L;
	public String pic;// 图片地址
	public String title;// 标题
	public String link;// 链接

	/**
	 * optString yields an empty string for a missing key, so the fields are non-null after
	 * parsing.
	 */
	public void parseAdvertiseItem(JSONObject temp) {
		pic = temp.optString("pic");
		title = temp.optString("title");
		link = temp.optString("link");
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof AdvertiseItem){
		     AdvertiseItem item=(AdvertiseItem)o;
		     return  pic==null ? item.pic==null : pic.equals(item.pic);
		}
		// Objects of other types fall back to identity comparison.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return pic == null ? 0 : pic.hashCode();
	}

}
