/*
 * Holds a class's usage summary, made up of the used percentage and the used and non-used counts,
 * plus a per-student usage list. parseUsageList fills all of these from a server reply. The list
 * is sorted each time it is set, so adapters that read it through getStudentUsage see
 * StudentUsageBean's natural order.
 */
package com.norvonix.primary.register;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUsageData implements Serializable {
    private static final long serialVersionUID = 3226299891481074397L;
    private String used_pct;
    private int used_number;
    private int non_used_number;
    /**
     * Starts empty, so an adapter can count rows before any reply is parsed.
     */
    private List<StudentUsageBean> studentsUsages = new ArrayList<StudentUsageBean>();

    public String getUsed_pct() {
        return used_pct;
    }

    public void setUsed_pct(String used_pct) {
        this.used_pct = used_pct;
    }

    public int getUsed_number() {
        return used_number;
    }

    public void setUsed_number(int used_number) {
        this.used_number = used_number;
    }

    public int getNon_used_number() {
        return non_used_number;
    }

    public void setNon_used_number(int non_used_number) {
        this.non_used_number = non_used_number;
    }

    public List<StudentUsageBean> getStudentsUsages() {
        return studentsUsages;
    }

    public void setStudentsUsages(List<StudentUsageBean> studentsUsages) {
        this.studentsUsages = studentsUsages;
        // Sorts the given list in place, which reorders the caller's list as well. A null list
        // throws here.
        Collections.sort(this.studentsUsages);
    }
    public List<StudentUsageBean> getStudentUsage(){
        return getStudentsUsages();
    }


    /**
     * 解析返回的数据
     */
    public void parseUsageList(JSONObject root) {
        List<StudentUsageBean> stuBeans = new ArrayList<StudentUsageBean>();
        if (root != null) {
            // A missing code counts as 1, so only an explicit code 0 changes anything. Any other
            // code, or a null root, leaves every field as it was.
            int code = root.optInt("code", 1);
            if (code == 0) {
                JSONObject data = root.optJSONObject("target");
                if (data != null) {
                    setUsed_pct(data.optString("used_pct"));
                    setUsed_number(data.optInt("used_number"));
                    setNon_used_number(data.optInt("non_used_number"));
                    JSONArray studentarrays = data.optJSONArray("student_array");
                    if (studentarrays != null) {
                        for (int j = 0; j < studentarrays.length(); j++) {
                            // An element that fails to read as a JSON object is skipped, and the
                            // rest are still parsed.
                            try {
                                JSONObject jo = studentarrays.getJSONObject(j);
                                StudentUsageBean stuUsageBean = new StudentUsageBean(jo);
                                stuBeans.add(stuUsageBean);
                            } catch (JSONException e) {
                            }
                        }
                    }
                    // Set even when student_array is absent, which replaces the old list with an
                    // empty one.
                    setStudentsUsages(stuBeans);
                } else {
                    // Code 0 without a target resets to "0%", zero counts and an empty list.
                    setUsed_pct("0%");
                    setUsed_number(0);
                    setNon_used_number(0);
                    setStudentsUsages(stuBeans);
                }

            }
        }
    }
}
