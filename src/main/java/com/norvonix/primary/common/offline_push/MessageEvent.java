/*
 * Connects the IM SDK to java.util.Observable. The single instance registers with TIMManager when
 * first created and republishes each incoming message to its observers. Callers may also feed
 * messages straight into onNewMessage.
 */
package com.norvonix.primary.common.offline_push;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/** IM新消息事件：收到的和自己发出的每条消息转发给观察者（obj为TIMMessage） */
public class MessageEvent extends Observable implements TIMMessageListener {
    private static MessageEvent instance;

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            onNewMessage(message);
        }
        return false;
    }

    /** 一条新消息（包括本端发送成功的消息）交给观察者 */
    public void onNewMessage(TIMMessage message) {
        // notifyObservers does nothing unless setChanged was called first, so the flag is set
        // again for each message.
        setChanged();
        notifyObservers(message);
    }
}
