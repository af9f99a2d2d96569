/*
 * Serializable student record that equals and hashCode identify by student_id alone. It carries
 * the list of cards that MobileStudentsBase.batchSaveStudent writes alongside the student row, and
 * toString returns the name, so displaying the object shows student_name.
 */
package com.norvonix.primary.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentItem implements Serializable {
	private static final long serialVersionUID = 1551036863706668431L;
	public Long student_id;
	public String student_name;
	public int sex;
	public String picture_url;
	public String class_name;
	/**
	 * The list starts empty rather than null, so batch saving a student with no cards writes only
	 * the student row.
	 */
	public List<CardItem> cards = new ArrayList<CardItem>();

	@Override
	public boolean equals(Object o) {
		if (o instanceof StudentItem) {
			StudentItem s = (StudentItem) o;
			if (this.student_id == null ? s.student_id == null : this.student_id.equals(s.student_id)) {
				return true;
			}

		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return student_id == null ? 0 : student_id.hashCode();
	}

	@Override
	public String toString() {
		return student_name;
	}

}
