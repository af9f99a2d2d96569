/*
 * Pending group-management entry of the conversation list, labelled "群管理通知".
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMGroupPendencyItem;

/**
 * 会话列表里的"群管理通知"一项。
 */
public class GroupManageConversation extends PendencyConversation<TIMGroupPendencyItem> {
    public GroupManageConversation(TIMGroupPendencyItem message) {
        super(message);
    }

    @Override
    protected String label() {
        return "群管理通知";
    }
}
