/*
 * The view is not kept and getGroupManageLastMessage does nothing, so the view gets no calls from
 * here.
 */
package com.norvonix.primary.presenter;

import com.norvonix.primary.listener.GroupManageMessageView;

/**
 * 入群申请：在这个 IM 客户端里没有待处理的入群申请，所以不向界面报告任何一项。
 */
public class GroupManagerPresenter {
    public GroupManagerPresenter(GroupManageMessageView view) {
    }

    public void getGroupManageLastMessage() {
    }
}
