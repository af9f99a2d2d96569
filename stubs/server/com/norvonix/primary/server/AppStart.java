package com.norvonix.primary.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend replacement, launches the launcher activity under Robolectric
 * and prints each screen it reaches; with -Daccount= and -Dpassword= it signs in and prints the main screen's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("backend replacement on " + BackendServer.start().state().url());
        String account = System.getProperty("account");
        if (account == null || account.isEmpty()) {
            AppTestSupport.openLogin();
            return;
        }
        MainActivity main = AppTestSupport.signIn(account, System.getProperty("password", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        StringBuilder line = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            line.append(" [").append(texts(tabs.getTabWidget().getChildTabViewAt(i)).trim()).append(']');
        }
        System.out.println(line);
        print(main);
    }

    /** Prints the screen: its class and the texts it shows. */
    public static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getSimpleName() + ": "
                + texts(activity.getWindow().getDecorView()).trim());
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            return text.length() > 0 ? " \"" + text + "\"" : hint != null ? " <" + hint + ">" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
