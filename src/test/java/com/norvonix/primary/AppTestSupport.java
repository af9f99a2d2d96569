package com.norvonix.primary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.server.AppStart;
import com.norvonix.primary.server.BackendServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: starts the backend replacement, follows started activities, signs a role in. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The backend replacement, back at its seed data. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start();
        server.state().reset();
        com.tencent.TIMManager.getInstance().reset();
        return server;
    }

    /** Runs the main looper (and its delayed tasks up to {@code ms}) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes the activity that {@code from} started last, with its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getName() + " but got " + next.getComponent(),
                next.getComponent().getClassName().equals(expected.getName()));
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        AppStart.print(activity);
        return activity;
    }

    /** The app's start: the launcher activity, then the login screen it opens after one second. */
    public static Login openLogin() {
        settle();
        freshProcess();
        backend();
        bindDownloadService();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        AppStart.print(loading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Login login = follow(loading, Login.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return login;
    }

    /** Robolectric binds no real service by itself: hand the download service's binder to bindService. */
    private static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    /** From the app's start: types the account and password on the login screen and waits for the main screen. */
    public static MainActivity signIn(String account, String password) {
        return signIn(account, password, null);
    }

    /** Signs in from the app's start after {@code seed} (if any) changed the backend's fresh state. */
    public static MainActivity signIn(String account, String password, Runnable seed) {
        Login login = openLogin();
        if (seed != null) seed.run();
        type(login, R.id.login_user_edit, account);
        type(login, R.id.login_passwd_edit, password);
        click(login, R.id.login_login_btn);
        return follow(login, MainActivity.class);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new process: the app's preferences and red-dot helpers, which keep the Context of an earlier test's application, starts anew. */
    public static void freshProcess() {
        try {
            java.lang.reflect.Field field = com.norvonix.primary.common.util.ShareUtil.class.getDeclaredField("sSingleton");
            field.setAccessible(true);
            field.set(null, null);
            field = com.norvonix.primary.common.file.RedDataUtil.class.getDeclaredField("util");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the main screen's tab that shows the given fragment class and returns that fragment. */
    @SuppressWarnings("unchecked")
    public static <F extends android.support.v4.app.Fragment> F showTab(MainActivity main, Class<F> tab) {
        for (com.norvonix.primary.component.ComponentParent c
                : com.norvonix.primary.manager.UserDataManager.getInstance().getComponentParents()) {
            if (c.isVisiable() && tab.equals(c.getModuleClass())) {
                main.mTabHost.setCurrentTabByTag(c.getIdentify());
                shadowOf(Looper.getMainLooper()).idle();
                return (F) main.getSupportFragmentManager().findFragmentByTag(c.getIdentify());
            }
        }
        throw new AssertionError("no tab shows " + tab.getName());
    }

    /** Lets replies still on their way (from an earlier screen or test) arrive before the next start. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Adds to a backend table a copy of its row with business_id {@code from}, under {@code id} and with one field changed. */
    public static void copyRow(String table, long from, long id, String key, String value) {
        com.google.gson.JsonObject o = BackendServer.start().state().find(table, "business_id", from).deepCopy();
        o.addProperty("business_id", id);
        o.addProperty(key, value);
        BackendServer.start().state().table(table).add(o);
    }

    /** Scrolls a list to its end and lets it come to rest there, as a user's fling does. */
    public static void flingToEnd(android.widget.AbsListView list) {
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(200);
        org.robolectric.util.ReflectionHelpers.<android.widget.AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The first view under {@code root} (depth first) that shows {@code text}, or null. */
    public static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View v = withText(((android.view.ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }
}
