/*
 * Builds a parent message from a JSON object and orders messages by msgId so that sorting a list
 * puts the newest first.
 */
package com.norvonix.primary.parent_message;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/** A parent's message to the class; sorted newest (highest id) first. */
public class MessageItem implements Comparable<MessageItem> {
    private final long msgId;
    private final String parentName, content, createTime;
    private final int status;

    public MessageItem(JSONObject js) {
        // The opt getters never throw on a missing key: absent numbers become 0 and absent strings
        // "", so a partial object still builds.
        msgId = js.optLong("msgId");
        parentName = js.optString("parentName");
        content = js.optString("content");
        createTime = js.optString("createTime");
        status = js.optInt("status");
    }

    public long getMsgId() { return msgId; }

    public String getParentName() { return parentName; }

    public String getContent() { return content; }

    public String getCreateTime() { return createTime; }

    public int getStatus() { return status; }

    @Override
    public int compareTo(@NonNull MessageItem o) {
        // The arguments are swapped to give descending order, e.g. this 5 and o 9 gives compare(9,
        // 5) = 1, so 5 sorts after 9.
        return Long.compare(o.msgId, msgId);
    }
}
