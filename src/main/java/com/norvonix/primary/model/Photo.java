/*
 * Holds a photo being prepared for upload: its path, a description, upload and publish flags, and
 * a list of student ids that addStudentId keeps free of duplicates.
 */
package com.norvonix.primary.model;

import java.util.ArrayList;

public class Photo {
	public String filePath;
	public String describe;

	/**
	 * Stays -1 until a file id is assigned.
	 */
	public long fileId = -1;

	public boolean isUploadSuccess;
	public boolean isPublishSuccess;

	// ids of the students selected for this photo
	public ArrayList<Long> studentIds;

	public Photo() {
		studentIds = new ArrayList<Long>();
	}

	/**
	 * Joins the ids with commas, then drops the trailing comma, so ids 3 and 7 give 3,7; an empty
	 * or null list gives an empty string.
	 */
	public String getstudentIdsStr() {
		String idStr = "";

		if (studentIds == null) {
			return idStr;
		}

		for (int i = 0, sSize = studentIds.size(); i < sSize; i++) {
			idStr += String.valueOf(studentIds.get(i)) + ",";
		}

		if (idStr.length() > 1) {
			idStr = idStr.substring(0, idStr.length() - 1);
		}
		return idStr;
	}

	public void addStudentId(long sid) {
		if (studentIds == null)
			studentIds = new ArrayList<Long>();
		if (studentIds.contains(sid)) {
			return;
		}
		studentIds.add(sid);
	}

	public void delStudentId(long sid) {
		if (studentIds == null)
			studentIds = new ArrayList<Long>();
		if (studentIds.contains(sid)) {
			// Long.valueOf makes this remove by value rather than by index.
			studentIds.remove(Long.valueOf(sid));
		}
	}
	
	public int getStudentCount() {
		return studentIds == null ? 0 : studentIds.size();
	}
	
	public void clearAllStudentId() {
		if (studentIds == null)
			studentIds = new ArrayList<Long>();
		else
		    studentIds.clear();
	}
}
