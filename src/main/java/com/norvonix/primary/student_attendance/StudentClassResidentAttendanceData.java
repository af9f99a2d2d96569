/*
 * Parses the summary for the other student type, whose "target" is a bare array of class objects.
 * Each class is grouped by class type into the inherited grade list and map, as the extern variant
 * does. The total is built here by adding up each class's own count, because the reply carries no
 * overall figure.
 */
package com.norvonix.primary.student_attendance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentClassResidentAttendanceData extends StudentClassAttendanceBaseData {

    @Override
    public void parse(JSONObject json) {
        JSONArray array = json.optJSONArray("target");
        if (array != null) {
            // Old groups are dropped only when an array is present. Without one, the earlier
            // groups and total remain.
            clear();
            // The reset is needed because the loop below adds to all. Without it, a second parse
            // would add onto the previous total.
            all = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    StudentClassAttendanceItem item = new StudentClassAttendanceItem(object);
                    String grade = item.getClassType();
                    if (grade != null) {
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

                        // Example: classes with totals 30 and 28 give all = 58. An array entry
                        // that is not an object is skipped and adds nothing.
                        all += item.getAll();
                    }
                }
            }
        }
    }

}
