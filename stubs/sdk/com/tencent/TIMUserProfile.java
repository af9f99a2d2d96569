// Stand-in for the Tencent IM SDK: a user's profile kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMUserProfile {
    private final String identifier;
    String nickName = "", faceUrl = "";

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /**
     * Always an empty string in this stub, where the Tencent profile returns the remark stored for
     * the user.
     */
    public String getRemark() {
        return "";
    }

    public List<String> getFriendGroups() {
        return new ArrayList<String>();
    }
}
