/*
 * Callbacks delivering pending friendship items as a list, or the latest one with an unread count.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

public interface FriendshipMessageView {

    void onGetFriendshipMessage(List<TIMFriendFutureItem> items);

    void onGetFriendshipLastMessage(TIMFriendFutureItem item, long unreadCount);

}
