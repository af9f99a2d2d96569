/*
 * Base of the conversation list. Subclasses supply the time, unread count, summary and avatar.
 */
package com.norvonix.primary.model.immodel;

/**
 * 会话列表的一项；按最后一条消息的时间排序，新的在前。
 */
public abstract class Conversation implements Comparable<Conversation> {
    protected String identify;
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Seconds since the epoch; 0 when there is no message. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    public abstract String getLastMessageSummary();

    public abstract int getAvatar();

    @Override
    public int compareTo(Conversation another) {
        // Newer first: times 200 and 100 sort 200 ahead. Equal times, including two conversations
        // without messages at 0, compare as equal.
        long a = getLastMessageTime(), b = another.getLastMessageTime();
        return a > b ? -1 : a < b ? 1 : 0;
    }
}
