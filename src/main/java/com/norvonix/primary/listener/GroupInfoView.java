/*
 * Single callback delivering a list of TIMGroupDetailInfo objects to a view.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView
{

    void showGroupInfo(List<TIMGroupDetailInfo> info);
}
