/*
 * Chat message whose summary is always the fixed "[语音]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[语音]"的消息。 */
public class VoiceMessage extends ImChatMessage {
    public VoiceMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}
