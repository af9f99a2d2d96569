// Stand-in for the Tencent IM SDK: an in-memory conversation with one peer (messages, unread count).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<TIMMessage>();
    long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public String getIdentifer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public void setReadMessage() {
        unread = 0;
    }

    /** Stores the message in this conversation and reports it sent. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.conversation = this;
        msg.self = true;
        messages.add(msg);
        if (type == TIMConversationType.C2C) TIMManager.getInstance().deliver(peer, msg);
        TIMManager.getInstance().post(new Runnable() {
            public void run() {
                cb.onSuccess(msg);
            }
        });
    }

    /** Up to count stored messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> out = new ArrayList<TIMMessage>();
        for (int i = messages.size() - 1; i >= 0 && out.size() < count; i--) out.add(messages.get(i));
        return out;
    }

    /** Up to count stored messages older than last (all when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        int end = last == null ? messages.size() : Math.max(0, messages.indexOf(last));
        final List<TIMMessage> out = new ArrayList<TIMMessage>();
        for (int i = end - 1; i >= 0 && out.size() < count; i--) out.add(messages.get(i));
        TIMManager.getInstance().post(new Runnable() {
            public void run() {
                cb.onSuccess(out);
            }
        });
    }
}
