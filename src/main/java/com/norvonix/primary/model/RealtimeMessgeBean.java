/*
 * Holds one real-time message. Sorting orders messages by send_time text, ascending. Equality and
 * the hash use the sender id, receiver id and send_time together.
 */
package com.norvonix.primary.model;

public class RealtimeMessgeBean implements Comparable<RealtimeMessgeBean>{
	public Long sender_id;
	public Long receiver_id;
	public String send_time;
	public int state;
	public String content;
	public String sender_url;
	public String sender_name;
	public int number;

	public Long business_id;

	@Override
	public int compareTo(RealtimeMessgeBean another) {
		// This is a plain string comparison, so chronological order holds only when the send_time
		// strings share one fixed-width format.
		return send_time.compareTo(another.send_time);
	}

	@Override
	public boolean equals(Object o) {

		if (o instanceof RealtimeMessgeBean) {
			RealtimeMessgeBean d = (RealtimeMessgeBean) o;
			return (sender_id == null ? d.sender_id == null : sender_id.equals(d.sender_id))
					&& (receiver_id == null ? d.receiver_id == null : receiver_id.equals(d.receiver_id))
					&& send_time.equals(d.send_time);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Null ids hash as 0, matching equals, which treats two null ids as equal.
		int result = sender_id == null ? 0 : sender_id.hashCode();
		result = 31 * result + (receiver_id == null ? 0 : receiver_id.hashCode());
		result = 31 * result + (send_time == null ? 0 : send_time.hashCode());
		return result;
	}
}
