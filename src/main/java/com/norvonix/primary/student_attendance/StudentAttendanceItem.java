/*
 * Holds one student's attendance record read from a JSON object and exposes it through getters;
 * only position can be changed afterwards.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 学生考勤数据
 */

public class StudentAttendanceItem implements Serializable{
    private long studentId;
    private String name;
    private String headshot;
    private int boarder;
    private int state;
    private String time;
    private String position;
    private int sex;


    public StudentAttendanceItem(){}
    public StudentAttendanceItem(@NonNull JSONObject json) {
        parse(json);
    }


    /**
     * Each missing key falls back to a fixed default: 0 for studentId, 2 for sex, -1 for boarder
     * and state, and an empty string for the text fields. The no-argument constructor leaves Java
     * defaults instead, so its strings stay null.
     */
    public void parse(@NonNull JSONObject json) {
        if (json !=null) {
            studentId = json.optLong("studentId",0);
            name = json.optString("name","");
            sex = json.optInt("sex",2);
            boarder = json.optInt("boarder",-1);
            state = json.optInt("state",-1);
            position = json.optString("position","");
            time = json.optString("time","");
            // The picture URL comes from the JSON key "headshoot".
            headshot = json.optString("headshoot","");
        }

    }

    public long getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;

    }

    public int getSex() {
        return sex;
    }

    public int getBoarder() {
        return boarder;
    }

    public int getState() {
        return state;
    }

    public String getPosition() {
        return position;
    }

    public String getTime() {
        return time;

    }

    public String getHeadshot() {
        return headshot;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
