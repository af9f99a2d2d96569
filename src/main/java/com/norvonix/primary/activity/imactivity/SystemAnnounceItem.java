/*
 * Reads one announcement from JSON with optLong and optString, so missing keys become 0 or empty
 * strings rather than errors.
 */
package com.norvonix.primary.activity.imactivity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条系统通知；排序后最新的（business_id 最大的）在前。
 */
public class SystemAnnounceItem implements Serializable, Comparable<SystemAnnounceItem> {
    private long business_id;
    private String title, content, content_url, pic_url, publish_time;

    public void parse(JSONObject json) {
        business_id = json.optLong("business_id");
        title = json.optString("title");
        content = json.optString("content");
        content_url = json.optString("content_url");
        pic_url = json.optString("pic_url");
        publish_time = json.optString("publish_time");
    }

    public long getBusiness_id() {
        return business_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getPic_Url() {
        return pic_url;
    }

    public String getPublish_time() {
        return publish_time;
    }

    @Override
    public int compareTo(SystemAnnounceItem another) {
        // Orders by business_id descending, with equal ids comparing as 0. Example: comparing 5
        // with 9 gives 1, so sorting puts 9 first. Explicit comparisons avoid the overflow that
        // casting a long difference to int could cause.
        return business_id > another.business_id ? -1 : business_id < another.business_id ? 1 : 0;
    }
}
