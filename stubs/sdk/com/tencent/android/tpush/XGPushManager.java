// Stand-in for the XG push SDK: registration and tags are only recorded (no push server in-process).
package com.tencent.android.tpush;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
    public static String account;
    public static final Set<String> tags = new HashSet<String>();

    public static void registerPush(Context context, String account) {
        XGPushManager.account = account;
    }

    public static void setTag(Context context, String tag) {
        tags.add(tag);
    }
}
