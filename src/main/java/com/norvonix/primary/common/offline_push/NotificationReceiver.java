/*
 * Handles the "my.noticebroadcast.test" broadcast by opening MainActivity with the notice and its
 * message type. When a running task of this package is found, MainActivity is started alone in a
 * new task. Otherwise the launch activity, Login and MainActivity are started together as one back
 * stack. MainActivity ends up on top, and the notice is handed to both Login and MainActivity.
 */
package com.norvonix.primary.common.offline_push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.SystemUtils;
import com.norvonix.primary.notice.PushNoticeInfo;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "show notification receiver onReceive");

        // getAction() is dereferenced directly, so every intent delivered here must carry an
        // action.
        if (intent.getAction().equals("my.noticebroadcast.test")) {
            PushNoticeInfo noticeInfo = intent.getParcelableExtra("notice");
            // messageType falls back to 0 when the extra is absent.
            int messageType = intent.getIntExtra("messageType", 0);

            if (SystemUtils.isAppRunning(context, "com.norvonix.primary")) {
                Intent mainItent = new Intent(context, MainActivity.class);
                mainItent.putExtra("notice", noticeInfo);
                mainItent.putExtra("messageType", messageType);
                mainItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //在非活动Activity上下文启动需要创建新的栈
                context.startActivity(mainItent);
            } else {
                Log.i(TAG, "the app process is dead");
                //获取启动到Launch决策页的Intent
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.norvonix.primary");
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start the first activity
                // of the stack.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                Intent loginItent = new Intent(context, Login.class);
                loginItent.putExtra("notice", noticeInfo);
                loginItent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent mainItent = new Intent(context, MainActivity.class);
                mainItent.putExtra("notice", noticeInfo);
                mainItent.putExtra("messageType", messageType);
                // startActivities stacks these in array order, leaving MainActivity on top with
                // Login and the launch activity beneath it.
                Intent intents[] = new Intent[]{launchIntent, loginItent, mainItent};
                context.startActivities(intents);
            }
        }
    }
}
