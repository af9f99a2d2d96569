/*
 * Holds one class's attendance row: its id, type, name, the normal, exception and total counts,
 * and the teacher's name and picture. It is filled from one JSON object, either at construction or
 * by a later parse call. The type value is the grade key that the summary classes group by.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.NonNull;

import com.norvonix.primary.common.util.Util;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentClassAttendanceItem implements Serializable {

    private long classId;

    private String classType;

    private String className;

    private int normal;

    private int exception;

    private int all;

    private String teacherName;

    private String teacherPicture;

    public StudentClassAttendanceItem() {
        // do nothing
    }

    public StudentClassAttendanceItem(@NonNull JSONObject json) {
        parse(json);
    }

    /**
     * The opt getters never throw. A missing key gives 0 for the number fields, and optString
     * gives an empty string for a missing key, so a partial object still yields a usable item.
     */
    public void parse(@NonNull JSONObject json) {
        classId = json.optLong("classId");
        classType = json.optString("classType");
        className = json.optString("className");
        normal = json.optInt("normal");
        exception = json.optInt("exception");
        all = json.optInt("all");
        teacherName = json.optString("teacherName");
        teacherPicture = json.optString("teacherPicture");
        // When Util.isEmptyText treats the teacher name or picture as empty, the field is reset to
        // an empty string, so callers get "" rather than the raw value.
        if (Util.isEmptyText(teacherName)) {
            teacherName = "";
        }
        if (Util.isEmptyText(teacherPicture)) {
            teacherPicture = "";
        }
    }

    public long getClassId() {
        return classId;
    }

    public String getClassType() {
        return classType;
    }

    public String getClassName() {
        return className;
    }

    public int getNormal() {
        return normal;
    }

    public int getException() {
        return exception;
    }

    public int getAll() {
        return all;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherPicture() {
        return teacherPicture;
    }

}
