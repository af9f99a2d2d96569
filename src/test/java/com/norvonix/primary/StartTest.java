/*
 * Checks how the app starts: the launcher activity hands off to the login screen on a timer,
 * sign-in runs from credentials already saved in preferences, and an uncaught exception on a
 * worker thread is handled. Nothing advances unless the test drives Robolectric's main looper, so
 * each timing check rests on how far idleFor has moved the clock, not on real time.
 */
package com.norvonix.primary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensLoginAfterOneSecond() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertFalse(Macro.userAgent.isEmpty());
        // 900 ms is still short of the one-second delay, so nothing may have started yet. The next
        // 200 ms passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(loading).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void savedAccountFillsTheFormAndSignsInByItself() {
        // The account and password are saved before the login screen exists, so it has to pick
        // them up at start without any typing.
        ShareUtil.getInstance().saveString("account_no", "13800000002");
        ShareUtil.getInstance().saveString("password", "Abc12345");
        Login login = AppTestSupport.openLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.login_user_edit)).getText().toString());
        assertEquals("Abc12345", ((EditText) login.findViewById(R.id.login_passwd_edit)).getText().toString());
        // No field is typed and no button is clicked. Reaching MainActivity shows that the login
        // screen submits the saved pair by itself.
        AppTestSupport.follow(login, MainActivity.class);
        assertEquals(2, ShareUtil.getInstance().getInt("appType"));
    }

    @Test
    public void aCrashOnAWorkerThreadClosesTheScreensAndEndsTheProcess() throws InterruptedException {
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        // The exception is uncaught on this thread. join waits until the worker, and with it any
        // handler run for that exception, has finished before the checks.
        Thread worker = new Thread(() -> { throw new IllegalStateException("crash"); });
        worker.start();
        worker.join();
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM, so the kill can be asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
