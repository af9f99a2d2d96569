/*
 * Callbacks delivering group pendency items as a list, or the latest one with its unread count.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

public interface GroupManageMessageView {
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> items);

    void onGetGroupManageLastMessage(TIMGroupPendencyItem item, long unread);

}
