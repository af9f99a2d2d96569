/*
 * Reads and writes rows of table_card through the shared DataBaseHelper, and answers lookups by
 * card number from an in-memory list filled by one full-table query. find loads that list when it
 * is null or empty and then scans it in order. save inserts without touching the list, so a card
 * saved after the list is filled stays invisible to find until a delete resets it.
 */
package com.norvonix.primary.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.database.model.CardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The table is held in cardItems after the first find; save writes to the database only, and the
 * delete methods also drop the held table so the next find reloads it.
 */
public class MobileCardBase {
	private DataBaseHelper dbOpenHelper = null;

	public MobileCardBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	public void save(CardItem cart) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("card_no", cart.card_no);
		contentValue.put("card_type", cart.card_type);
		contentValue.put("card_ownerid", cart.card_ownerid);
		contentValue.put("state", cart.state);
		dbOpenHelper.insert("table_card", contentValue);
	}

	private List<CardItem> cardItems = null;

	public CardItem find(String card_no) {
		CardItem card = null;
		// An empty table leaves the list empty, so every later call queries the table again; the
		// list is reused only once it holds at least one row.
		if(cardItems == null || cardItems.size() ==0) {
			cardItems = new ArrayList<CardItem>();
			Log.e("BlueToothTool","cardItems"+cardItems);
			Log.e("BlueToothTool","cardItems.size"+cardItems.size());
			String[] column = { "card_no", "card_type", "card_ownerid", "state" };
			// The order of names in column fixes the indexes read below: 0 card_no, 1 card_type, 2
			// card_ownerid, 3 state.
			Cursor cursor = dbOpenHelper.query("table_card",null, null, column, null);
			while (cursor.moveToNext()) {
				card = new CardItem();
				card.card_no = cursor.getString(0);
				card.card_type = cursor.getInt(1);
				card.card_ownerid = cursor.getLong(2);
				card.state = cursor.getInt(3);
				cardItems.add(card);
			}
			cursor.close();
		}
		if(cardItems.size() ==0) {
			return null;
		}

		for(CardItem cardItem : cardItems) {
			// Returns the first card whose number equals the argument; a null argument matches
			// nothing.
			if(cardItem.card_no.equals(card_no)) {
				return cardItem;

			}
		}
		return null;

	}

	public void deleteCardByNo(String cardNo) {
		String[] whereArgs = { "card_no" };
		String[] whereArgsValues = { cardNo };
		dbOpenHelper.delete("table_card", whereArgs, whereArgsValues);
		// Dropping the list makes the next find re-read the table, so the removed card is no
		// longer returned.
		cardItems = null;
	}

	public void deleteCardByType(int cardType) {
		String[] whereArgs = { "card_type" };
		// The type is matched as its decimal text; for example, 3 is sent as "3".
		String[] whereArgsValues = { String.valueOf(cardType) };
		dbOpenHelper.delete("table_card", whereArgs, whereArgsValues);
		cardItems = null;
	}

}
