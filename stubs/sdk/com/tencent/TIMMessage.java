// Stand-in for the Tencent IM SDK: an in-memory message (elements, conversation it belongs to).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<TIMElem>();
    TIMConversation conversation;
    final long time = System.currentTimeMillis() / 1000;
    boolean self;

    public void addElement(TIMElem elem) {
        elems.add(elem);
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public int getElementCount() {
        return elems.size();
    }

    /** Seconds since the epoch when the message was made. */
    public long timestamp() {
        return time;
    }

    /** True for a message this client sent. */
    public boolean isSelf() {
        return self;
    }
}
