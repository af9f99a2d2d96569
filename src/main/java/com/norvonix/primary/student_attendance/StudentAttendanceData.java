/*
 * Splits a class attendance response into three student lists, residents, externs and notMode,
 * read from the arrays under its "target" object. Each list starts empty and is filled only by
 * parse, which hands each array to parseArray to turn object entries into StudentAttendanceItem
 * instances; the getters return these same lists.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生考勤数据解析
 */
public class StudentAttendanceData implements Serializable {
    private ArrayList<StudentAttendanceItem> residents;
    private ArrayList<StudentAttendanceItem> externs;
    private ArrayList<StudentAttendanceItem> notMode;

    public StudentAttendanceData () {
        residents = new ArrayList<>();
        externs = new ArrayList<>();
        notMode = new ArrayList<>();
    }

    /**
     * A missing "target" leaves all three lists as they were; the lists are never cleared, so
     * parsing a second response appends to the first.
     */
    public void parse(@NonNull JSONObject json) {
        JSONObject jsonObject = json.optJSONObject("target");
        if (jsonObject !=null) {
            JSONArray array = jsonObject.optJSONArray("residents");
            parseArray(array,residents);

            array = jsonObject.optJSONArray("externs");
            parseArray(array,externs);

            array = jsonObject.optJSONArray("notMode");
            parseArray(array,notMode);
        }
    }

    private void parseArray(JSONArray array, ArrayList<StudentAttendanceItem> list) {
        // An absent array is skipped, leaving that list unchanged.
        if (array ==null || list ==null) return;
        StudentAttendanceItem item ;
        JSONObject object ;
        for (int i = 0; i <array.length() ; i++) {
            object = array.optJSONObject(i);
            // Entries that are not JSON objects, such as null or a number, are dropped, so a list
            // can end up shorter than its array.
            if (object !=null) {
                item = new StudentAttendanceItem(object);
                list.add(item);
            }
        }
    }

    public ArrayList<StudentAttendanceItem> getResidents() {
        return residents;
    }

    public ArrayList<StudentAttendanceItem> getExterns() {
        return externs;
    }

    public ArrayList<StudentAttendanceItem> getNotMode() {
        return notMode;
    }
}
