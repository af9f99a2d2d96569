/*
 * Parses a course posting into the BaseItem fields plus pic_url. It then parses the posting's
 * content string as JSON again and builds one CourseDayItem for each object in its "content"
 * array. getCount and getItem expose those days by position. Ordering, equality and hashing all
 * use message_id, which is read from business_id.
 */
package com.norvonix.primary.course;

import com.norvonix.primary.model.BaseItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One course table posting, read like cook.CookDetailItem: its "content" string holds
 * {"content":[{day, details[]}]}, one entry per day.
 */
public class CourseDetailItem extends BaseItem {
    private static final long serialVersionUID = 1L;
    private String pic_url;
    /**
     * Parsing only appends to this list, so calling parseCourseDetailItem twice on one instance
     * would list each day twice.
     */
    private final ArrayList<CourseDayItem> days = new ArrayList<CourseDayItem>();

    public void parseCourseDetailItem(JSONObject json) {
        message_id = json.optLong("business_id");
        content = json.optString("content");
        title = json.optString("title");
        publish_time = json.optString("publish_time");
        publisher_id = json.optLong("account_id");
        publisher_name = json.optString("account_name");
        head_url = json.optString("account_url");
        begin_time = json.optString("begin_date");
        end_time = json.optString("end_date");
        pic_url = json.optString("pic_url");
        number = 1;
        // Empty content, or content that is not a JSON object, leaves no days. Entries in the
        // array that are not objects are skipped.
        JSONObject body = content.isEmpty() ? null : parse(content);
        JSONArray array = body == null ? null : body.optJSONArray("content");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject temp = array.optJSONObject(i);
            if (temp != null) {
                CourseDayItem day = new CourseDayItem();
                day.parseCourseDayItem(temp);
                days.add(day);
            }
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCount() {
        return days.size();
    }

    public CourseDayItem getItem(int position) {
        // A position out of range gives null rather than an exception.
        return position >= 0 && position < days.size() ? days.get(position) : null;
    }

    public String getBegin_time() { return begin_time; }
    public String getEnd_time() { return end_time; }
    public String getPic_url() { return pic_url; }
    public String getPublish_time() { return publish_time; }
    public String getPublisher_name() { return publisher_name; }

    @Override
    public int compareTo(BaseItem item) {
        // Descending by message_id, so sorting puts the largest id first.
        return message_id > item.message_id ? -1 : (message_id < item.message_id ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        // Two postings with the same id are equal, whatever their other fields, which lets sets
        // and lists treat a reloaded posting as the same one.
        return o instanceof CourseDetailItem ? ((CourseDetailItem) o).message_id == message_id : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the long's two halves together, matching equals, which uses only message_id.
        return (int) (message_id ^ (message_id >>> 32));
    }
}
