/*
 * Holds the messages parsed from a response's target array and sorts them with MessageItem's
 * ordering. parse appends and does not clear, so a reload must clear getList() first.
 * ParentMessageActivity's adapter shows this same list object.
 */
package com.norvonix.primary.parent_message;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageModel {

    private ArrayList<MessageItem> mList;

    public MessageModel() {
        mList = new ArrayList<MessageItem>();
    }

    public void parse(JSONObject object) {
        JSONArray targetArray = object.optJSONArray("target");
        if (targetArray != null && targetArray.length() > 0) {
            for (int i = 0; i < targetArray.length(); i++) {
                JSONObject item_object = targetArray.optJSONObject(i);
                if (null != item_object) {
                    MessageItem classItem = new MessageItem(item_object);
                    mList.add(classItem);
                }
            }
        }
        Collections.sort(mList);
    }

    /**
     * Returns the live list, not a copy, so clearing or sorting it changes what the adapter holds.
     */
    public ArrayList<MessageItem> getList() {
        return mList;
    }

    public MessageItem getItem(int position) {
        return (mList.size() > position && position >= 0) ? mList.get(position) : null;
    }

    public long getMaxId() {
        // The first item is the largest id only if MessageItem sorts by descending id. Both this
        // method and getMinId return 0 when the list is empty.
        return (mList.size() > 0) ? mList.get(0).getMsgId() : 0;
    }

    public long getMinId() {
        return (mList.size() > 0) ? mList.get(mList.size() - 1).getMsgId() : 0;
    }
}
