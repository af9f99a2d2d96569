// Stand-in for the XG push SDK: registration answers the app's receiver with this install's token; tags are recorded.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    public static String account;
    public static final Set<String> tags = new HashSet<String>();

    public static void registerPush(Context context, String account) {
        XGPushManager.account = account;
        context.sendBroadcast(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName()).putExtra("token", TOKEN));
    }

    public static void setTag(Context context, String tag) {
        tags.add(tag);
    }
}
