/*
 * Chat message whose summary is always the fixed "[文件]" text.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/** 聊天里显示为"[文件]"的消息。 */
public class FileMessage extends ImChatMessage {
    public FileMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        return "[文件]";
    }
}
