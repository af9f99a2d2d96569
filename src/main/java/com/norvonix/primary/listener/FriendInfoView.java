/*
 * Single callback delivering a batch of TIMUserProfile objects to a view.
 */
package com.norvonix.primary.listener;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface FriendInfoView
{

    void showUserInfo(List<TIMUserProfile> profiles);
}
