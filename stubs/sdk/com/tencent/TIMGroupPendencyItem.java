// Stand-in for the Tencent IM SDK: TIMGroupPendencyItem (friend/group system data, never produced in-process).
package com.tencent;

public class TIMGroupPendencyItem {
}
