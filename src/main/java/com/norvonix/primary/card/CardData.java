/*
 * Holds the in-memory list of attendance cards that CardsAdapter displays, and fills it from the
 * card-list response. parseCardsList appends without clearing, so callers empty the list with
 * deleteCards first to avoid duplicates. getCards hands out the live list, so the adapter sees any
 * change once it is notified.
 */
package com.norvonix.primary.card;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardData {
    private List<CardItem> cardItems = new ArrayList<CardItem>();

    public void addCardItem(CardItem item){
        cardItems.add(item);
    }

    /**
     * Removes the entry at pos and appends the new item, so the updated card moves to the end of
     * the list.
     */
    public void updateCardState(CardItem item, int pos){
        cardItems.remove(pos);
        cardItems.add(item);
    }

    public List<CardItem> getCards() {
        return cardItems;
    }

    public CardItem getCardItem(int position) {
        return cardItems.get(position);
    }

    public int getCardsCount(){
        return cardItems.size();
    }

    public void deleteCards(){
        cardItems.clear();
    }

    public void parseCardsList(JSONObject root){
//        code 	整数 	代码 0表示成功 非0表示失败
//        target 	列表 	卡片列表
        if (root != null) {
            int code = root.optInt("code", 1);
            if (code == 0) {
                JSONArray jarr = null;
                try {
                    jarr = root.getJSONArray("target");
                } catch (JSONException e) {
                }
                if (jarr != null) {
                    // An entry that fails to parse is skipped on its own. A missing target array
                    // or a non-zero code leaves the list unchanged.
                    for (int i = 0; i < jarr.length(); i++) {
                        try {
                            JSONObject jo = jarr.getJSONObject(i);
                            CardItem card = new CardItem(jo);
                            getCards().add(card);
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }
}
