/*
 * Chat message whose summary is always the fixed "[自定义消息]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[自定义消息]"的消息。 */
public class CustomMessage extends ImChatMessage {
    public CustomMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[自定义消息]";
    }
}
