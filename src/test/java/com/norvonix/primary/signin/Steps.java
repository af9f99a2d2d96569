package com.norvonix.primary.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Sign-in steps shared by this package's tests. */
final class Steps {
    private Steps() {
    }

    /** On an open login screen: types the account and password, taps 登录 and waits for the main screen. */
    static MainActivity signIn(Login login, String account, String password) {
        AppTestSupport.type(login, R.id.login_user_edit, account);
        AppTestSupport.type(login, R.id.login_passwd_edit, password);
        AppTestSupport.click(login, R.id.login_login_btn);
        return AppTestSupport.follow(login, MainActivity.class);
    }

    /** Every role's tabs in the build, in the server's order. */
    static final List<String> TABS = java.util.Arrays.asList("校园", "社区", "班级", "我的", "设置");

    /** The labels of the main screen's bottom tabs. */
    static List<String> tabs(MainActivity main) {
        TabHost host = main.mTabHost;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            out.add(((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textbtm)).getText().toString());
        }
        return out;
    }

    /** Lets the replies still on their way arrive (checks that something does not happen; the end of a test, so that no
     *  late reply reaches the next test's start). */
    static void settle() {
        AppTestSupport.settle();
    }

    /** Waits for the toast with this text. */
    static void toast(final String text) {
        AppTestSupport.waitUntil("toast " + text, () -> text.equals(AppTestSupport.lastToast()));
    }

    static boolean started(Activity from) {
        return shadowOf(from).peekNextStartedActivity() != null;
    }

    /** The backend replacement's state as it is now (AppTestSupport.backend() would reset it). */
    static State state() {
        return BackendServer.start().state();
    }

    /** The password hash the backend keeps for this account. */
    static String password(String account) {
        return state().account(account).get("password").getAsString();
    }

    /** A GET on the backend replacement, as another device would send it. */
    static String get(String path) throws Exception {
        try (InputStream in = new URL(state().url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
