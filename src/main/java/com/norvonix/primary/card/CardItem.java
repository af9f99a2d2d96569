/*
 * One attendance card built from one JSON object of the card list. It is Serializable so it can
 * travel as an Intent extra to the edit screen. Identity is the card number alone: equals and
 * hashCode both use it, so two items with the same number count as equal even when their other
 * fields differ.
 */
package com.norvonix.primary.card;

import java.io.Serializable;

import org.json.JSONObject;

public class CardItem implements Serializable{
    //card_number,card_name,card_state
    private static final long serialVersionUID = 2046274372151583115L;
    public  String card_number;
    public   String card_name;
    /**
     * ListCardActivity toggles this between 1 and 2 when the user changes a card's state.
     */
    public   int card_state;
    /**
     * Filled from the JSON key business_id, not from a key named card_id.
     */
    public  long card_id;
    public  long portrait_id;
    public String picture_url;

    public long getPortrait_id() {
        return portrait_id;
    }

    public void setPortrait_id(long portrait_id) {
        this.portrait_id = portrait_id;
    }

    public long getCard_id() {
        return card_id;
    }

    public void setCard_id(long card_id) {
        this.card_id = card_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public int getCard_state() {
        return card_state;
    }

    public void setCard_state(int card_state) {
        this.card_state = card_state;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof CardItem){
            return card_number.equals(((CardItem)o).card_number);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return card_number == null ? 0 : card_number.hashCode();
    }

    /**
     * The comparison is reversed, so sorting with it puts higher card numbers first; for example,
     * "B" sorts before "A".
     */
    public int compareTo(CardItem another){
        return another.card_number.compareTo(card_number);
    }
    /**
     * optString and optInt fall back to empty strings and zero, so an object with missing keys
     * still builds an item.
     */
    public CardItem(JSONObject jo) {
        card_number = jo.optString("card_number");
        card_name = jo.optString("card_name");
        card_state = jo.optInt("card_state");
        card_id = jo.optLong("business_id");
        portrait_id = jo.optLong("portrait_id");
        picture_url = jo.optString("picture_url");
    }
}
