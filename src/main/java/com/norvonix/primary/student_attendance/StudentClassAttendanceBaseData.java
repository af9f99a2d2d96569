/*
 * Holds one attendance summary for many classes: a total count, the grade keys in a list, and each
 * grade's classes in a map keyed the same way. Subclasses fill these fields in parse from a JSON
 * reply, and callers then read a grade's classes through getClassList.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class StudentClassAttendanceBaseData implements Serializable {

    protected int all;

    /**
     * Intended to hold each grade once, in first-seen order, as the key order for gradeMap.
     */
    protected ArrayList<String> gradeList = new ArrayList<>();

    protected HashMap<String, ArrayList<StudentClassAttendanceItem>> gradeMap = new HashMap<>();

    public void clear() {
        gradeList.clear();
        gradeMap.clear();
    }

    public int getAll() {
        return all;
    }

    public ArrayList<String> getGradeList() {
        return gradeList;
    }

    public HashMap<String, ArrayList<StudentClassAttendanceItem>> getGradeMap() {
        return gradeMap;
    }

    /**
     * For a null grade or a grade with no entry, a new empty list is returned and not stored in
     * the map. Items added to that list are therefore lost.
     */
    public ArrayList<StudentClassAttendanceItem> getClassList(@NonNull String grade) {
        ArrayList<StudentClassAttendanceItem> list = null;
        if (grade != null) {
            list = gradeMap.get(grade);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public abstract void parse(JSONObject json);

}
