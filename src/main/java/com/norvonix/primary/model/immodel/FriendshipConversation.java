/*
 * Pending friend-request entry of the conversation list, labelled "好友申请".
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMFriendFutureItem;

/**
 * 会话列表里的"好友申请"一项。
 */
public class FriendshipConversation extends PendencyConversation<TIMFriendFutureItem> {
    public FriendshipConversation(TIMFriendFutureItem message) {
        super(message);
    }

    @Override
    protected String label() {
        return "好友申请";
    }
}
