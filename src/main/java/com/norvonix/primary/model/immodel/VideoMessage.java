/*
 * Chat message whose summary is always the fixed "[视频]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[视频]"的消息。 */
public class VideoMessage extends ImChatMessage {
    public VideoMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }
}
