/*
 * The constructor drops the view and getFriendshipLastMessage does nothing, so the view never
 * hears from this class.
 */
package com.norvonix.primary.presenter;

import com.norvonix.primary.listener.FriendshipMessageView;

/**
 * 好友申请：在这个 IM 客户端里没有待处理的好友申请，所以不向界面报告任何一项。
 */
public class FriendshipManagerPresenter {
    public FriendshipManagerPresenter(FriendshipMessageView view) {
    }

    public void getFriendshipLastMessage() {
    }
}
