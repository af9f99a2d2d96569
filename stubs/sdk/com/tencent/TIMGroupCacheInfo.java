// Stand-in for the Tencent IM SDK: cached group info (no groups exist in-process).
package com.tencent;

public class TIMGroupCacheInfo {
    private final TIMGroupDetailInfo info = new TIMGroupDetailInfo();

    public TIMGroupDetailInfo getGroupInfo() {
        return info;
    }
}
