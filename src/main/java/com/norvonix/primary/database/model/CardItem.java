/*
 * Serializable card record whose equality and hash depend only on card_no, so cards with equal
 * numbers are treated as the same whatever their type, owner or state.
 */
package com.norvonix.primary.database.model;

import java.io.Serializable;

public class CardItem implements Serializable{

	private static final long serialVersionUID = -8542906355137936L;
	public String card_no;
	public int card_type;
	public long card_ownerid;
	public int state;

	@Override
	public boolean equals(Object o) {
		if (o instanceof CardItem) {
			CardItem s = (CardItem) o;
			if (this.card_no == null ? s.card_no == null : this.card_no.equals(s.card_no)) {
				return true;
			}

		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return card_no == null ? 0 : card_no.hashCode();
	}
}
