// Stand-in for the Tencent IM SDK: group details (no groups exist in-process).
package com.tencent;

public class TIMGroupDetailInfo {
    String groupId = "", groupName = "";

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
