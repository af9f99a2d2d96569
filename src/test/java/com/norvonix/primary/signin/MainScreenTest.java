/*
 * Drives the main screen after sign-in: the update dialog, the forced-offline notice, the
 * membership reminder popup and the red dots on the school tab. Each test first edits the backend
 * replacement's state through Steps.state(). It then signs in, either by typing or by letting a
 * saved password sign in by itself, and follows started activities with AppTestSupport. Replies
 * come after the taps, so checks wait with waitUntil or settle before asserting.
 */
package com.norvonix.primary.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.IntegralPopup;
import com.norvonix.primary.activity.ListSettingVipActivity;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.SystemDialogActivity;
import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.school.MainSchoolListView;
import com.tencent.TIMManager;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Depth-first search of a view tree for a TextView whose text has exactly these characters.
     * The view itself is tested before its children, children go in index order, and the first
     * match wins; null when nothing matches.
     */
    private static TextView textIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionOnTheServerBringsUpTheUpdateDialog() {
        AppTestSupport.signIn("13800000002", "Abc12345");
        // Settling first means the null check proves that no dialog came at all, not merely that
        // none had come yet.
        Steps.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Login login = AppTestSupport.openLogin();
        // Passed false here, against true in the mandatory-update test below.
        Steps.state().setLatestVersion(2, false);
        Steps.state().version().addProperty("release_note", "修复了若干问题");
        // No credentials are typed: the password saved by the first sign-in carries the login
        // screen on to the main screen.
        AppTestSupport.follow(login, MainActivity.class);
        AppTestSupport.waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("你有新版本需要更新", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aMandatoryUpdateDeclinedClosesTheMainScreen() {
        Login login = AppTestSupport.openLogin();
        Steps.state().setLatestVersion(3, true);
        MainActivity main = Steps.signIn(login, "13800000001", "Abc12345");
        // The dialog is taken from ShadowDialog and searched for its texts with textIn, not read
        // through AlertDialog getters.
        AppTestSupport.waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(textIn(dialog.getWindow().getDecorView(), "你有新版本需要更新") != null);
        // performClick returns true only when a click listener is set, so this also checks that
        // the cancel text is clickable; declining must then leave MainActivity finishing.
        assertTrue(textIn(dialog.getWindow().getDecorView(), "取消").performClick());
        assertTrue(main.isFinishing());
    }

    /**
     * The notice's button must return to a login screen that keeps the account number and does not
     * sign in by itself; a second round shows the expired-ticket message instead.
     */
    @Test
    public void forcedOfflineClearsTheSessionAndLeadsBackToLogin() {
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        // The flag chooses the notice text: false gives the other-device message here, and true
        // further down gives the expired-ticket one.
        TIMManager.getInstance().forceOffline(false);
        SystemDialogActivity notice = AppTestSupport.follow(main, SystemDialogActivity.class);
        assertTrue(((TextView) notice.findViewById(R.id.txt_msg)).getText().toString().startsWith("您的账号在另外一台设备登录"));
        assertEquals("", ShareUtil.getInstance().getString("password"));
        assertEquals("*", XGPushManager.account);
        AppTestSupport.click(notice, R.id.btn_pos);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Built from the intent the notice's button started; the main looper is advanced 300 ms so
        // delayed startup work runs before the checks.
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("13800000002", ((TextView) login.findViewById(R.id.login_user_edit)).getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        MainActivity again = Steps.signIn(login, "13800000002", "Abc12345");
        TIMManager.getInstance().forceOffline(true);
        notice = AppTestSupport.follow(again, SystemDialogActivity.class);
        assertEquals("用户票据标识过期，需要重新登录!", ((TextView) notice.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void theMembershipReminderShowsOncePerDay() {
        Login login = AppTestSupport.openLogin();
        Steps.state().find("students", "student_id", 3001).addProperty("is_vip", false);
        MainActivity main = Steps.signIn(login, "13900000004", "Abc12345");
        IntegralPopup popup = AppTestSupport.follow(main, IntegralPopup.class);
        assertEquals("您还不是会员哦，申请加入会员享受更多服务", ((TextView) popup.findViewById(R.id.tv_meiridenglu)).getText().toString());
        AppTestSupport.click(popup, R.id.bt_zuorengwu);
        assertEquals(ListSettingVipActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        login = AppTestSupport.openLogin();
        Steps.state().find("students", "student_id", 3001).addProperty("is_vip", false);
        main = AppTestSupport.follow(login, MainActivity.class);
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /**
     * A membership ending in three days falls inside the last five, so the popup shows and names
     * the date; signing in again afterwards starts nothing.
     */
    @Test
    public void membersSeeTheReminderOnlyInTheirLastFiveDays() {
        Login login = AppTestSupport.openLogin();
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms ahead of now, formatted yyyy-MM-dd with
        // Locale.ROOT, which is the string the popup text must end with.
        String soon = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
        Steps.state().find("students", "student_id", 3001).addProperty("vip_expire_date", soon);
        MainActivity main = Steps.signIn(login, "13900000004", "Abc12345");
        IntegralPopup popup = AppTestSupport.follow(main, IntegralPopup.class);
        assertEquals("您的会员即将到截止日期，过期时间为" + soon, ((TextView) popup.findViewById(R.id.tv_meiridenglu)).getText().toString());

        // Without a saved password the new login screen waits for typed credentials, so
        // Steps.signIn can type them.
        ShareUtil.getInstance().deleteConfig("password");
        login = AppTestSupport.openLogin();
        main = Steps.signIn(login, "13900000004", "Abc12345");
        assertFalse(Steps.started(main));
    }

    /**
     * At first only news row 9001 and cook row 9002 exist, and only the news dot lights. After
     * 9001 is stored as the last seen news id and works row 9003 is added, the works dot lights
     * and the news dot goes out.
     */
    @Test
    public void theSchoolTabShowsADotForWhatWasPublishedAfterTheLastSeenId() {
        Login login = AppTestSupport.openLogin();
        for (String table : new String[]{"school_news", "babyworks", "cooks"}) {
            while (Steps.state().table(table).size() > 0) Steps.state().table(table).remove(0);
        }
        Steps.state().table("school_news").add(row(9001, "SCHOOL_NEWS", 1001));
        Steps.state().table("cooks").add(row(9002, "SCHOOL_COOK", 1999));
        AppTestSupport.type(login, R.id.login_user_edit, "13800000002");
        AppTestSupport.type(login, R.id.login_passwd_edit, "Abc12345");
        AppTestSupport.click(login, R.id.login_login_btn);
        // Signs in by hand, not through Steps.signIn, to keep an ActivityController for the pause
        // and resume below; started() only peeks, so the intent is still there for the next line.
        AppTestSupport.waitUntil("main screen", () -> Steps.started(login));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        AppTestSupport.showTab(main.get(), com.norvonix.primary.school.MainPubSchoolFragment.class);
        View header = ((MainSchoolListView) main.get().findViewById(R.id.listview_school_fragment)).getmHeaderView();
        View news = header.findViewById(R.id.dot_school_news);
        AppTestSupport.waitUntil("news dot", () -> news.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, header.findViewById(R.id.dot_school_cook).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.dot_school_works).getVisibility());

        // With 9001 stored for SCHOOL_NEWS, the news row is no longer after the last seen id, so
        // its dot must go out; commit stores the value before the screen reads it again on resume.
        RedDataUtil.getInstance().put("SCHOOL_NEWS", 9001L);
        RedDataUtil.getInstance().commit();
        Steps.state().table("babyworks").add(row(9003, "SCHOOL_WORKS", 2001));
        main.pause().resume();
        View works = header.findViewById(R.id.dot_school_works);
        AppTestSupport.waitUntil("works dot", () -> works.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, news.getVisibility());
    }

    /**
     * One published-item row: its id, the business_key that RedDataUtil keeps the last seen id
     * under, and a reference id.
     */
    private static JsonObject row(long id, String key, long reference) {
        JsonObject o = new JsonObject();
        o.addProperty("business_id", id);
        o.addProperty("business_key", key);
        o.addProperty("reference_id", reference);
        return o;
    }
}
