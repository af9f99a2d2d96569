/*
 * Accumulates ReportTeacher entries parsed from a report response, in arrival order; sorting
 * happens only when sortTeacher is called.
 */
package com.norvonix.primary.report.tearcherreport;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTeacherData {

	private ArrayList<ReportTeacher> reportTeachers = null;

	public ReportTeacherData() {
		reportTeachers = new ArrayList<ReportTeacher>();
	}

	public void addTeacher(ReportTeacher item) {
		reportTeachers.add(item);
	}

	public ReportTeacher getTeacherByPosition(int position) {
		return reportTeachers.get(position);
	}

	public void getMaxTeacher() {
	}

	public void getMinTeacher() {
	}

    public void sortTeacher() {
    	Collections.sort(reportTeachers);
    }
	public int getTeachersSize() {
		return reportTeachers.size();
	}

	public ArrayList<ReportTeacher> getAllTeachers() {
		return reportTeachers;
	}

	public void clearTeachers() {
		reportTeachers.clear();
	}


	/**
	 * Appends rather than replaces, so callers clear the list first. Returns 0 when the target
	 * array was read, -2 for a nonzero code, and -1 for a null response or a missing target.
	 */
	public int pareseGetTeachersReport(JSONObject json) {

		int result = -1;
		if (json != null) {
			// Defaulting to 1 makes a response without code count as failure.
			int code = json.optInt("code", 1);
			if (code == 0) {
				JSONArray array = json.optJSONArray("target");
				if (array != null) {
					int len = array.length();
					for (int index = 0; index < len; index++) {
						JSONObject temp = array.optJSONObject(index);
						if (temp != null) {
							ReportTeacher item = new ReportTeacher(temp);
							addTeacher(item);
						}
					}
					result = 0;
				}

			} else {
				result = -2;
			}
		}
		return result;
	}
	

}
