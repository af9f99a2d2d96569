// Stand-in for the Tencent IM SDK: TIMFriendStatus (friend/group system data, never produced in-process).
package com.tencent;

public class TIMFriendStatus {
}
