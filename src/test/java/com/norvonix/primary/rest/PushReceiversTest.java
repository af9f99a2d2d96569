/*
 * Robolectric tests of push handling. After a password sign-in, the in-process BackendServer's
 * push_binds table must gain a row for the signed-in account. A broadcast notice must start
 * MainActivity alone while a task rooted at MainActivity is listed. When no task is listed, it
 * must start MainActivity, Login and then LoadingActivity in that order. The @After hook calls
 * AppTestSupport's settle and freshProcess after each test.
 */
package com.norvonix.primary.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.notice.PushNoticeInfo;
import com.norvonix.primary.server.BackendServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    /**
     * settle is called before freshProcess, in that order, after every test in this class.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
        AppTestSupport.freshProcess();
    }

    @Test
    public void signingInBindsThePushTokenToTheAccount() {
        AppTestSupport.signIn("13800000002", "Abc12345");
        // The account id is captured in a final local so the polling lambda can compare it with
        // each push_binds row.
        final long account = UserDataManager.getInstance().getUser().account_id;
        // Binding is not finished when sign-in returns, so the table is polled until some row
        // carries this account_id.
        AppTestSupport.waitUntil("push bind", () -> {
            for (JsonElement e : BackendServer.start().state().table("push_binds")) {
                if (e.getAsJsonObject().get("account_id").getAsLong() == account) return true;
            }
            return false;
        });
        // Reads the first row of push_binds; device_type is read back as a string and compared
        // with "0".
        assertEquals("0", BackendServer.start().state().table("push_binds").get(0).getAsJsonObject().get("device_type").getAsString());
    }

    @Test
    public void aNoticeOpensTheMainScreenOrTheLoginChainWhenTheAppIsGone() {
        AppTestSupport.signIn("13800000002", "Abc12345");
        Application app = RuntimeEnvironment.getApplication();
        // A fake running task whose base activity is MainActivity, set as the only task, makes the
        // app look alive to the notice receiver.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The same intent is sent twice, once with the task present and once without, with a
        // PushNoticeInfo under "notice" and messageType 2.
        Intent notice = new Intent("my.noticebroadcast.test").putExtra("notice", new PushNoticeInfo()).putExtra("messageType", 2);
        app.sendBroadcast(notice);
        // The broadcast is only delivered when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // With the task present, the first started intent is MainActivity, carrying messageType 2
        // and the notice through.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("messageType", 0));
        assertNotNull(main.getParcelableExtra("notice"));

        // An empty task list stands for an app that is no longer running.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        app.sendBroadcast(notice);
        shadowOf(Looper.getMainLooper()).idle();
        // Three intents follow in order. MainActivity comes first, still carrying messageType 2
        // and the notice, and Login comes next with the notice.
        Intent top = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(2, top.getIntExtra("messageType", 0));
        assertNotNull(top.getParcelableExtra("notice"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertNotNull(login.getParcelableExtra("notice"));
        // LoadingActivity is named by its class name string, and it is the third intent started.
        assertEquals("com.norvonix.primary.LoadingActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
