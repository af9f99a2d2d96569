/*
 * Holds one teacher's attendance row, filled by one of two parsers that read different JSON keys
 * into overlapping fields. Missing keys give 0 or an empty string through optLong, optInt and
 * optString. Fields the chosen parser does not set keep their previous values.
 */
package com.norvonix.primary.attendance;

import org.json.JSONObject;

public class TeacherAttendanceItem {
    public Long teacherId;
    public String teacherName;
    public String picUrl;
    public String workTime;
    public int workState;
    public String offWorkTime;
    public int offWorkState;
    public int inOutState;

    public void parseTeacherAttendanceItem(JSONObject item) {
        teacherId = item.optLong("teacher_id");
        teacherName = item.optString("teacher_name");
        picUrl = item.optString("pic_url");
        workTime = item.optString("work_time");
        workState = item.optInt("work_state");
        offWorkTime = item.optString("off_work_time");
        offWorkState = item.optInt("off_work_state");
    }

    public void parseTeacherInOut(JSONObject item) {
        teacherId = item.optLong("userId");
        teacherName = item.optString("name");
        inOutState = item.optInt("state");
        picUrl = item.optString("pictureUrl");
    }
}
