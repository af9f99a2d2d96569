package com.norvonix.primary.course;

import com.norvonix.primary.cook.CookSubItem;

import org.json.JSONObject;

/** One row of a course day: desc ("HH:mm-HH:mm") and value (the lesson); the same record as a cook row. */
public class CourseSubItem extends CookSubItem {
    private static final long serialVersionUID = 1L;

    public void parseCourseSubItem(JSONObject json) {
        parseCookSubItem(json);
    }
}
