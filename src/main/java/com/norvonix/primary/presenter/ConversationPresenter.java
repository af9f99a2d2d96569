package com.norvonix.primary.presenter;

import com.norvonix.primary.listener.ConversationView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

/**
 * 会话列表：取出全部会话交给界面，之后每条新消息都让界面更新对应的会话。
 */
public class ConversationPresenter implements TIMMessageListener {
    private final ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
    }

    public void getConversation() {
        TIMManager.getInstance().removeMessageListener(this);
        TIMManager.getInstance().addMessageListener(this);
        view.initView(TIMManager.getInstance().getConversionList());
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            view.updateMessage(message);
        }
        return false;
    }

    public boolean delConversation(TIMConversationType type, String peer) {
        return TIMManager.getInstance().deleteConversation(type, peer);
    }
}
