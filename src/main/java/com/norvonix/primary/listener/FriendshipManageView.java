/*
 * Callbacks reporting the TIMFriendStatus result of adding, deleting or regrouping a friend under
 * a named group.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMFriendStatus;

public interface FriendshipManageView {

    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}
