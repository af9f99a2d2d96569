/*
 * Chat message whose summary is built from its elements rather than being fixed.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本（和表情）消息：摘要是各文本元素连起来的文字。
 */
public class TextMessage extends ImChatMessage {
    public TextMessage(TIMMessage message) {
        super(message);
    }

    @Override
    public String getSummary() {
        StringBuilder text = new StringBuilder();
        // Goes through every element in order. Text elements add their text, face elements add
        // "[表情]", and all other kinds add nothing. For example, text "hi", then a face, then an
        // image gives "hi[表情]".
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i).getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            } else if (message.getElement(i).getType() == TIMElemType.Face) {
                text.append("[表情]");
            }
        }
        return text.toString();
    }
}
