/*
 * Holds a list of TeacherAttendanceItem parsed from server JSON, with one parser for each of two
 * response shapes. parseTeacherAttendancesObject replaces the list with the target entries only
 * when code is 0, while parseTeacherInOut appends the target entries without checking code or
 * clearing. getList returns the live list, so callers see later parses.
 */
package com.norvonix.primary.attendance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAttendanceData {
    private List<TeacherAttendanceItem> teacherAttendanceItems = new ArrayList<TeacherAttendanceItem>();

    public void addTeacherAttendanceData(TeacherAttendanceItem item) {
        teacherAttendanceItems.add(item);
    }

    public void clearTeacherAttendanceData() {
        teacherAttendanceItems.clear();
    }

    public List<TeacherAttendanceItem> getList() {
        return teacherAttendanceItems;
    }

    public void parseTeacherAttendancesObject(JSONObject jsonObj) {

        if (jsonObj != null) {
            // A missing code defaults to 1, so such a response is ignored and the old list stays.
            int error = jsonObj.optInt("code", 1);
            if (error == 0) {
                JSONArray jsonArray = jsonObj.optJSONArray("target");
                if (jsonArray != null) {
                    // The list is cleared only once a target array exists, so a success response
                    // without target keeps the old entries.
                    getList().clear();
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        // Elements that are not JSON objects are skipped.
                        JSONObject temp = jsonArray.optJSONObject(i);
                        if (temp != null) {
                            TeacherAttendanceItem item = new TeacherAttendanceItem();
                            item.parseTeacherAttendanceItem(temp);
                            getList().add(item);
                        }
                    }
                }
            }
        }
    }

    public void parseTeacherInOut(JSONObject jsonObj) {

        if (jsonObj != null) {
            // Repeated calls add up; call clearTeacherAttendanceData first to get a fresh list.
            JSONArray jsonArray = jsonObj.optJSONArray("target");
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = jsonArray.optJSONObject(i);
                    if (temp != null) {
                        TeacherAttendanceItem item = new TeacherAttendanceItem();
                        item.parseTeacherInOut(temp);
                        teacherAttendanceItems.add(item);
                    }
                }
            }
        }
    }

    public int getCount() {
        return teacherAttendanceItems.size();
    }
}
