/*
 * Adapts an IM user profile to the ProfileSummary interface for display, adding a selection flag
 * kept only in this object.
 */
package com.norvonix.primary.model.immodel;

import android.content.Context;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.tencent.TIMUserProfile;

public class FriendProfile implements ProfileSummary {

    private TIMUserProfile profile;
    private boolean isSelected;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    /**
     * Every friend shows the same bundled drawable; getAvatarUrl returns null, so no remote avatar
     * is offered.
     */
    @Override
    public int getAvatarRes() {
        return R.drawable.baby_head;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public String getName() {
        // Falls back in order: the remark if non-empty, else the nickname, else the identifier;
        // with remark "" and nickname "Sam" the result is "Sam".
        return !profile.getRemark().equals("") ? profile.getRemark() :
                !profile.getNickName().equals("") ? profile.getNickName() : profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    public String getRemark() {
        return profile.getRemark();
    }

    /**
     * Uses the first friend group, or the app's default group name string when the profile is in
     * none.
     */
    public String getGroupName() {
        return profile.getFriendGroups().size() == 0 ?
                BbcApplication.context.getString(R.string.default_group_name) : profile.getFriendGroups().get(0);
    }

}
