/*
 * Subscribes its single instance to MessageEvent on the first getInstance call. For each observed
 * TIMMessage it posts a system notification that opens the app's launch activity. Messages whose
 * first element is Custom, and any message that arrives while the process is in the foreground,
 * are skipped. All notifications share one id, so each replaces the last.
 */
package com.norvonix.primary.common.offline_push;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norvonix.primary.BbcApplication;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/** 应用不在前台时，为收到的IM消息弹出通知栏提醒 */
public class PushUtil implements Observer {
    private static final String CHANNEL_ID = "im_message";
    private static final int NOTIFY_ID = 1;
    private static PushUtil instance;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        // Only element 0 decides the type, so a message with a custom element later in it still
        // notifies.
        if (msg.getElement(0).getType() == TIMElemType.Custom || isForeground()) {
            return;
        }
        Context context = BbcApplication.context;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Re-creating an existing channel adds no second one, so
        // repeating this for each message is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the content intent is null. FLAG_IMMUTABLE is the explicit
        // mutability flag that API 31 and later require.
        PendingIntent pi = intent == null ? null
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The conversation's peer id is shown as the sender, or an empty string when there is no
        // conversation.
        String from = msg.getConversation() == null ? "" : msg.getConversation().getPeer();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText("收到" + from + "的新消息")
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(NOTIFY_ID, builder.build());
    }

    /**
     * getMyMemoryState fills in this process's importance. Only IMPORTANCE_FOREGROUND counts as
     * foreground.
     */
    private static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
