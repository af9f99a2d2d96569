// Stand-in for the Tencent IM SDK: TIMFriendFutureItem (friend/group system data, never produced in-process).
package com.tencent;

public class TIMFriendFutureItem {
}
