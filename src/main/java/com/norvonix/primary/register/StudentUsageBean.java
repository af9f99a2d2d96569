/*
 * Parses one student from JSON and orders students by state, then name; only state can change
 * after parsing.
 */
package com.norvonix.primary.register;

import org.json.JSONObject;

/** One student of the class usage report; state -1 unused, 1 invited, else used. Unused ones sort first. */
public class StudentUsageBean implements Comparable<StudentUsageBean> {
    private final long studentid;
    private final String student_name;
    private final String picture_url;
    private int state;

    public StudentUsageBean(JSONObject json) {
        studentid = json.optLong("student_id");
        student_name = json.optString("student_name");
        // Unlike the name, a missing picture_url gives null rather than "", so callers must check
        // before loading it.
        picture_url = json.optString("picture_url", null);
        state = json.optInt("state");
    }

    public long getStudentid() { return studentid; }
    public String getStudent_name() { return student_name; }
    public String getPicture_url() { return picture_url; }
    public int getState() { return state; }
    /**
     * Changing state does not reorder an already sorted list; the new order shows on the next
     * sort.
     */
    public void setState(int state) { this.state = state; }

    @Override
    public int compareTo(StudentUsageBean other) {
        // Lower state sorts first, e.g. -1 before 1; equal states fall back to a case-sensitive
        // name comparison, and the name is never null because optString gives "" when missing.
        return state != other.state ? Integer.compare(state, other.state) : student_name.compareTo(other.student_name);
    }
}
