package com.norvonix.primary.model.immodel;

import com.norvonix.primary.R;
import com.tencent.TIMGroupPendencyItem;

/**
 * 会话列表里的"群管理通知"一项：最后一条未决事项和未读数。
 */
public class GroupManageConversation extends Conversation {
    private TIMGroupPendencyItem lastMessage;
    private long unreadCount;

    public GroupManageConversation(TIMGroupPendencyItem message) {
        lastMessage = message;
    }

    public void setLastMessage(TIMGroupPendencyItem message) {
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
        return lastMessage == null ? "" : "群管理通知";
    }

    @Override
    public int getAvatar() {
        return R.drawable.default_head;
    }
}
