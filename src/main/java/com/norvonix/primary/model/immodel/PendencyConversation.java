/*
 * Base of the list's pending-item entries (friend requests, group notices). It keeps the latest
 * item and an unread count set from outside.
 */
package com.norvonix.primary.model.immodel;

import com.norvonix.primary.R;

/**
 * 会话列表里的未决事项一项（好友申请、群管理通知）：最后一条未决事项和未读数，摘要为该项的名称。
 */
public abstract class PendencyConversation<T> extends Conversation {
    private T lastMessage;
    private long unreadCount;

    protected PendencyConversation(T message) {
        lastMessage = message;
    }

    protected abstract String label();

    public void setLastMessage(T message) {
        lastMessage = message;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Always 0, so these entries sort after every conversation that has a positive last-message
     * time.
     */
    @Override
    public long getLastMessageTime() {
        return 0;
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    @Override
    public String getLastMessageSummary() {
        // Shows the subclass label once an item exists; with no item the summary is empty.
        return lastMessage == null ? "" : label();
    }

    @Override
    public int getAvatar() {
        return R.drawable.default_head;
    }
}
