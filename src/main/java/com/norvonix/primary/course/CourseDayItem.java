/*
 * Holds one day of a schedule: a day label and its sub items, each filled from one entry of a JSON
 * "details" array. It is Serializable so a day can be passed in a Bundle, and Comparable so days
 * can be sorted by label.
 */
package com.norvonix.primary.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseDayItem implements Serializable, Comparable<CourseDayItem>{
    public String day=new String();
    private List<CourseSubItem> list = new ArrayList<CourseSubItem>();
    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Appends to the existing list instead of replacing it, so parsing twice doubles the sub
     * items. Non-object entries are skipped, and a missing "details" array leaves the list
     * unchanged.
     */
    public void parseCourseDayItem(JSONObject json) {
        day = json.optString("day");
        JSONArray array = json.optJSONArray("details");

        if (array != null) {
            int len = array.length();
            for (int j = 0; j < len; j++) {
                JSONObject temp = array.optJSONObject(j);
                if (temp != null) {
                    CourseSubItem subItem = new CourseSubItem();
                    subItem.parseCourseSubItem(temp);
                    list.add(subItem);
                }
            }

        }
    }

    public int getCount() {
        return list.size();
    }

    public void addCourseSubItem(CourseSubItem item) {
        if (item == null)
            return;
        // Duplicates are judged by CourseSubItem.equals.
        if (list.contains(item)) {
            return;
        }
        list.add(item);
    }

    public CourseSubItem getItem(int position) {
        CourseSubItem item = null;
        // Positions outside 0..size-1 give null; for example, with 3 items both -1 and 3 return
        // null.
        if (position < 0 || position > list.size() - 1) {
            item = null;
        } else {
            item = list.get(position);
        }
        return item;
    }


    public List<CourseSubItem> getList() {
        return list;
    }

    public void setList(List<CourseSubItem> list) {
        this.list = list;
    }

    @Override
    public int compareTo(CourseDayItem another) {
        // The operands are swapped, so sorting puts larger day strings first. Because the
        // comparison is lexicographic, "9" sorts ahead of "10".
        return another.day.compareTo(this.day);
    }
}
