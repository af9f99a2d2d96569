/*
 * Chat message whose summary is always the fixed "[群提示]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[群提示]"的消息。 */
public class GroupTipMessage extends ImChatMessage {
    public GroupTipMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[群提示]";
    }
}
