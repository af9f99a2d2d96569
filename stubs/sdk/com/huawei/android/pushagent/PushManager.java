// Stand-in for the Huawei push SDK: the token request is only recorded.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static boolean tokenRequested;

    public static void requestToken(Context context) {
        tokenRequested = true;
    }
}
