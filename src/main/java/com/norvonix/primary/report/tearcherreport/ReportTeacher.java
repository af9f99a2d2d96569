package com.norvonix.primary.report.tearcherreport;

import java.io.Serializable;

import org.json.JSONObject;

public class ReportTeacher  implements Comparable<ReportTeacher>, Serializable{
	private static final long serialVersionUID = 2464237845665115089L;

	public String name;
	/**
	 * This is kept as text. initPieChart turns it into a number with Double.valueOf, so it must be
	 * numeric text.
	 */
	public String value;
	public String sort;
	
	public ReportTeacher(JSONObject temp) {
		name = temp.optString("name");
		value = temp.optString("value");
	    sort = temp.optString("sort");
	}
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof ReportTeacher) {
			ReportTeacher obj = (ReportTeacher) o;
			// Two entries are equal when their names match, and two null names count as equal.
			result = (this.name == null ? obj.name == null : this.name.equals(obj.name));
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	/**
	 * Sorts by sort as text, descending, so "9" comes before "10". Entries with a null sort go
	 * after those with one and compare equal to each other.
	 */
	@Override
	public int compareTo(ReportTeacher another) {
		int result = -1;
		if (this.sort != null && another != null) {
			if (another.sort != null) {
				result = another.sort.compareTo(this.sort);
			}
		} else if (this.sort == null && another != null) {
			result = another.sort == null ? 0 : 1;
		}
		return result;
	}
}
