/*
 * Parses the summary for one student type whose counts arrive already totalled. The reply's
 * "target" object supplies the normal, exception and total counts directly. Its "classAttendances"
 * array is turned into class items, which are grouped by class type into the inherited grade list
 * and map. The grades keep the order in which they first appear in the array.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentClassExternAttendanceData extends StudentClassAttendanceBaseData {

    private int normal;

    private int exception;

    @Override
    public void parse(@NonNull JSONObject json) {
        JSONObject target = json.optJSONObject("target");
        // Without a "target" object nothing changes, so the values from any earlier parse stay in
        // place.
        if (target != null) {
            normal = target.optInt("normal");
            exception = target.optInt("exception");
            // The total is taken as sent and is not the sum of the classes' counts, unlike the
            // resident variant.
            all = target.optInt("all");

            JSONArray array = target.optJSONArray("classAttendances");
            if (array != null) {
                // The groups are cleared only when a new array is present. A reply that has totals
                // but no array updates the counts and keeps the old classes.
                gradeList.clear();
                gradeMap.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        StudentClassAttendanceItem item = new StudentClassAttendanceItem(object);
                        String grade = item.getClassType();
                        if (grade != null) {
                            // contains scans the list, so each grade is added once at its first
                            // appearance. Example: types X, Y, X give gradeList [X, Y], with X
                            // mapped to two classes.
                            if (!gradeList.contains(grade)) {
                                gradeList.add(grade);
                            }

                            ArrayList<StudentClassAttendanceItem> list;
                            if (!gradeMap.containsKey(grade)) {
                                list = new ArrayList<>();
                                gradeMap.put(grade, list);
                            } else {
                                list = gradeMap.get(grade);
                            }
                            list.add(item);
                        }
                    }
                }
            }
        }
    }

    public int getNormal() {
        return normal;
    }

    public int getException() {
        return exception;
    }

}
