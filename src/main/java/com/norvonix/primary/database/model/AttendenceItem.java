/*
 * Serializable attendance record identified by the pair of card number and attendance time. equals
 * and hashCode both use only these two fields, so two records of the same card at the same time
 * count as one in hash sets. compareTo orders records by attendence_time in descending string
 * order.
 */
package com.norvonix.primary.database.model;

import java.io.Serializable;

public class AttendenceItem implements Serializable, Comparable<AttendenceItem> {

	private static final long serialVersionUID = -8542906355137936L;
	public int db_id;
	public long id;
	public long ownerid;
	public int uploaded = 0;
	public String owner_name;
	public String card_no;
	public int card_type;
	public String attendence_time;
	public String device_sn;
	public String photo_path;
	public long time;

	@Override
	public boolean equals(Object o) {
		if (o instanceof AttendenceItem) {
			AttendenceItem s = (AttendenceItem) o;
			if ((this.card_no == null ? s.card_no == null : this.card_no.equals(s.card_no))
					&& (this.attendence_time == null ? s.attendence_time == null : this.attendence_time.equals(s.attendence_time))) {
				return true;
			}

		}

		// When either field differs, this falls back to identity, so the result is true only for
		// the same object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		int result = card_no == null ? 0 : card_no.hashCode();
		result = 31 * result + (attendence_time == null ? 0 : attendence_time.hashCode());
		return result;
	}

	@Override
	public int compareTo(AttendenceItem another) {
		// The operands are swapped to give descending order, so "b" sorts before "a"; a null time
		// on either record throws.
		return another.attendence_time.compareTo(this.attendence_time);
	}

}
