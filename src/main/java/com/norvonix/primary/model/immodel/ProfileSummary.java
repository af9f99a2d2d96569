package com.norvonix.primary.model.immodel;

import android.content.Context;

/**
 * Conversation列表中的item的摘要接口。
 */
public interface ProfileSummary {


    /**
     * 获取头像的url地址。
     */
    String getAvatarUrl();

    /**
     * 获取昵称。
     */
    String getName();

    /**
     * 获取描述信息。
     */
    String getDescription();

    /**
     * 获取标识。
     */
    String getIdentify();


    /**
     *  获取头像资源。
     */
    int getAvatarRes();

    /**
     * 点击事件。
     */
    public void onClick(final Context context);


}
