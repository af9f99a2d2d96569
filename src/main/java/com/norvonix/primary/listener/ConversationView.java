/*
 * Callbacks for a conversation list screen: initial TIMConversation list, updates from messages,
 * friendship and group changes, full refresh, and removal by identify string.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

public interface ConversationView extends MvpView
{
    void initView(List<TIMConversation> conversationList);

    void updateMessage(TIMMessage message);

    void updateFriendshipMessage();

    void updateGroupInfo(TIMGroupCacheInfo info);

    void refresh();

    void removeConversation(String identify);
}
