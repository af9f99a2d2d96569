/*
 * Wraps a TIMConversation for the list. The peer is the identify, and at most one last message is
 * wrapped through ImMessageFactory.getMessage. Time and summary come from that wrapped message,
 * and the unread count comes from the SDK conversation. Equality is by peer and conversation type.
 */
package com.norvonix.primary.model.immodel;

import com.norvonix.primary.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

/**
 * 单聊或群聊会话；同一对象（类型和对方）的会话相等。
 */
public class NomalConversation extends Conversation {
    private final TIMConversation conversation;
    private ImChatMessage lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        identify = conversation.getPeer();
        // Asks for at most one message. When there is none, lastMessage stays null, and the time
        // then reads 0 and the summary "".
        for (TIMMessage last : conversation.getLastMsgs(1)) lastMessage = ImMessageFactory.getMessage(last);
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /**
     * Lets the list replace the last message when a new one arrives, which changes the sort
     * position.
     */
    public void setLastMessage(ImChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public long getLastMessageTime() {
        // Returns the SDK message timestamp, or 0 without a message, which sorts the conversation
        // after any with messages.
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    @Override
    public int getAvatar() {
        return R.drawable.default_head;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NomalConversation)) return false;
        NomalConversation other = (NomalConversation) o;
        // A single chat and a group chat with the same peer id are different conversations.
        return identify.equals(other.identify) && getType() == other.getType();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields used by equals, so equal conversations hash alike in sets
        // and maps.
        return identify.hashCode() * 31 + getType().hashCode();
    }
}
