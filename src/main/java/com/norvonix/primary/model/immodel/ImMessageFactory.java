/*
 * Maps an instant-messaging TIMMessage to the ImChatMessage subclass that wraps it, chosen by the
 * type of its first element; callers use only the static getMessage.
 */
package com.norvonix.primary.model.immodel;

import com.tencent.TIMMessage;

/**
 * 根据type类型，来构造不同的Message对象
 */
public class ImMessageFactory {

    /**
     * Private so the factory is never instantiated.
     */
    private ImMessageFactory(){

    }

    public static ImChatMessage getMessage(TIMMessage message){

        ImChatMessage mMessage = null;

        // Only element 0 is read, so the message needs at least one element; Face elements share
        // TextMessage with Text, and any unlisted type leaves mMessage null, which is returned as
        // is.
        switch (message.getElement(0).getType()) {
            case Text:
                mMessage = new TextMessage(message);
                break;
            case Face:
                mMessage = new TextMessage(message);
                break;
            case Image:
                mMessage = new ImageMessage(message);
                break;
            case Sound:
                mMessage = new VoiceMessage(message);
                break;
            case Video:
                mMessage = new VideoMessage(message);
                break;
            case GroupTips:
                mMessage = new GroupTipMessage(message);
                break;
            case File:
                mMessage = new FileMessage(message);
                break;
            case Custom:
                mMessage = new CustomMessage(message);
                break;
            default :
                break;
        }
        return mMessage;
    }
}
