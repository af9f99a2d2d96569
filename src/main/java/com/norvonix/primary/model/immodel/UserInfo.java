/*
 * Profile data for an IM user.
 */
package com.norvonix.primary.model.immodel;

/** IM用户资料（id、昵称、头像） */
public class UserInfo {
    private String id;
    private String nickName;
    /**
     * Starts as "" so the avatar url is never null, even before any setter call.
     */
    private String faceUrl = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** 从不为null */
    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        // A null argument is stored as "", which keeps the getter's non-null promise.
        this.faceUrl = faceUrl == null ? "" : faceUrl;
    }
}
