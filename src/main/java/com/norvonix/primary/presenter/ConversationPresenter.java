/*
 * Hands the full conversation list from TIMManager to the view, then listens on the MessageEvent
 * singleton so each TIMMessage it broadcasts reaches view.updateMessage. Deletion goes straight to
 * TIMManager and returns its success flag.
 */
package com.norvonix.primary.presenter;

import com.norvonix.primary.common.offline_push.MessageEvent;
import com.norvonix.primary.listener.ConversationView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表：取出全部会话交给界面，之后每条新消息（收到的和发出的，经MessageEvent）都让界面更新对应的会话。
 */
public class ConversationPresenter implements Observer {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
    }

    public void getConversation() {
        // Removing before adding keeps this presenter registered once however often
        // getConversation runs; registration happens before the list is read.
        MessageEvent.getInstance().deleteObserver(this);
        MessageEvent.getInstance().addObserver(this);
        view.initView(TIMManager.getInstance().getConversionList());
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications carrying anything other than a TIMMessage are ignored.
        if (data instanceof TIMMessage) view.updateMessage((TIMMessage) data);
    }

    public boolean delConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().deleteConversation(type, peer);
    }
}
