package com.norvonix.primary.model.immodel;

import com.norvonix.primary.R;
import com.tencent.TIMFriendFutureItem;

/**
 * 会话列表里的"好友申请"一项：最后一条未决事项和未读数。
 */
public class FriendshipConversation extends Conversation {
    private TIMFriendFutureItem lastMessage;
    private long unreadCount;

    public FriendshipConversation(TIMFriendFutureItem message) {
        lastMessage = message;
    }

    public void setLastMessage(TIMFriendFutureItem message) {
        lastMessage = message;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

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
        return lastMessage == null ? "" : "好友申请";
    }

    @Override
    public int getAvatar() {
        return R.drawable.default_head;
    }
}
