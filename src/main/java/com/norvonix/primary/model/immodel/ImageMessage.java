/*
 * Chat message whose summary is always the fixed "[图片]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[图片]"的消息。 */
public class ImageMessage extends ImChatMessage {
    public ImageMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}
