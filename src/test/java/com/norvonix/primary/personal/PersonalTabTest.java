/*
 * Robolectric tests of the personal tab for principal, teacher and parent accounts, plus helpers
 * that the other personal tests import. signIn clears the saved account, opens login, lets the
 * auto sign-in check pass, applies any backend change, then types the credentials and follows to
 * MainActivity. personal then selects the role's personal tab and waits for its module grid. The
 * module helpers read MainButtonEntity items straight from the grid's adapter by tag. Backend
 * edits go through server(), so a change made in serverSetup is in place before the credentials
 * are sent.
 */
package com.norvonix.primary.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal tab of each role — header, module grid (card modules by right), red dots, message dot. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    static MainActivity signIn(String account) {
        // Signs in with no backend change.
        return signIn(account, () -> { });
    }

    /** Signs in after serverSetup has changed the backend. ShareUtil keeps earlier preferences: drop the saved account. */
    static MainActivity signIn(String account, Runnable serverSetup) {
        ShareUtil.getInstance().deleteConfig("account_no");
        Login login = AppTestSupport.openLogin();
        // past the login screen's auto sign-in check (100 ms), or it would sign in a second time with the typed account
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // serverSetup runs after the login screen is up but before the credentials are sent, so
        // its changes are in the data the sign-in loads.
        serverSetup.run();
        AppTestSupport.type(login, R.id.login_user_edit, account);
        AppTestSupport.type(login, R.id.login_passwd_edit, "Abc12345");
        AppTestSupport.click(login, R.id.login_login_btn);
        return AppTestSupport.follow(login, MainActivity.class);
    }

    /** Shows the personal tab (tag t/sNavPersonal) and waits for its red-dot reply to be drawn. */
    static Fragment personal(MainActivity main) {
        // App type 3 uses the s-prefixed tab tags; every other type uses the t-prefixed ones.
        String tag = UserDataManager.getInstance().getAppType() == 3 ? "sNavPersonal" : "tNavPersonal";
        main.mTabHost.setCurrentTabByTag(tag);
        // The fragment, its view and the grid adapter can appear over several loop turns, so all
        // three are awaited.
        AppTestSupport.waitUntil("personal tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && grid(f).getAdapter() != null;
        });
        // The extra 300 ms on the main looper runs delayed posts that the wait condition above
        // does not cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The backend's state as it is now (AppTestSupport.backend() would reset it). */
    static State server() {
        return BackendServer.start().state();
    }

    static GridView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.mana_gridView);
    }

    static MainButtonEntity module(Fragment tab, String identify) {
        for (int i = 0; i < grid(tab).getAdapter().getCount(); i++) {
            MainButtonEntity e = (MainButtonEntity) grid(tab).getAdapter().getItem(i);
            if (identify.equals(e.getTAG())) return e;
        }
        // Returns null when no item has the tag, so callers such as module(...).isShowDot() expect
        // the module to exist.
        return null;
    }

    static List<String> modules(Fragment tab) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < grid(tab).getAdapter().getCount(); i++) {
            String tag = ((MainButtonEntity) grid(tab).getAdapter().getItem(i)).getTAG();
            // Items without a tag are skipped, so this list can be shorter than the adapter count.
            if (tag != null) tags.add(tag);
        }
        return tags;
    }

    static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachRoleSeesItsHeaderModulesAndRedDots() {
        Fragment tab = personal(signIn("13800000001"));
        // The header line is built from the name, role and school fields joined by spaces.
        assertEquals("王校长 校长 阳光小学", text(tab, R.id.stu_name_txt) + " " + text(tab, R.id.stu_age_txt) + " " + text(tab, R.id.public_head_title));
        assertEquals(Arrays.asList("tAnnounce", "tRealtimeMsg", "tContact", "tMasterNote", "tStudentAbsence", "tTeacherAbsence", "tMyAttendance",
                "tAbsenceManage", "tManagerCard", "tTeaCardAttendance", "tRepairManager"), modules(tab));
        // The grid's total count, including untagged items, must be a multiple of four.
        assertEquals(0, grid(tab).getAdapter().getCount() % 4);
        // tab is reassigned below, so the lambda needs this effectively final copy.
        Fragment manager = tab;
        AppTestSupport.waitUntil("a notice of the school is new", () -> module(manager, "tAnnounce").isShowDot());
        // For this account, the header's action button and the switch-child control are hidden.
        // Only the parent's header shows changeChild.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.public_head_in).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.changeChild).getVisibility());

        tab = personal(signIn("13800000002"));
        assertEquals("李老师 班主任", text(tab, R.id.stu_name_txt) + " " + text(tab, R.id.stu_age_txt));

        tab = personal(signIn("13900000004"));
        assertEquals("陈小明 一年级一班 阳光小学", text(tab, R.id.stu_name_txt) + " " + text(tab, R.id.stu_age_txt) + " " + text(tab, R.id.public_head_title));
        assertEquals(Arrays.asList("sAnnounce", "sRealtimeMsg", "sContact", "sMasterNote", "sMyAttendance", "sAbsenceManage", "sRelativeManage", "sAttendanceCard"), modules(tab));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.changeChild).getVisibility());
    }

    @Test
    public void cardModulesFollowTheOneCardRight() {
        // cardsOn turns the one-card right on in both places the backend keeps it: the
        // parent_right object and the school_rights row named one_card_system.
        Runnable cardsOn = () -> {
            server().object("parent_right").addProperty("one_card_system", true);
            for (com.google.gson.JsonElement e : server().table("school_rights")) {
                JsonObject right = e.getAsJsonObject();
                if (right.get("name").getAsString().equals("one_card_system")) right.addProperty("value", "1");
            }
        };
        MainActivity main = signIn("13800000002", cardsOn);
        Fragment tab = personal(main);
        Intent web = ModuleRoutesTest.tap(main, tab, "tCardBucket");
        ModuleRoutesTest.assertOpens(NewWebModularActivity.class, web);
        // The card module opens a web screen at the server's base URL plus onecard/bucket.html.
        assertEquals(server().url() + "onecard/bucket.html", web.getStringExtra("url"));
        main = signIn("13900000004", cardsOn);
        web = ModuleRoutesTest.tap(main, personal(main), "sCardBucket");
        ModuleRoutesTest.assertOpens(NewWebModularActivity.class, web);
        assertEquals(server().url() + "onecard/bucket.html", web.getStringExtra("url"));
        tab = personal(signIn("13900000004"));
        // After a sign-in without cardsOn, the parent's grid has no card module.
        assertFalse(modules(tab).contains("sCardBucket"));
    }

    @Test
    public void messageDotLightsForAPeerMessageOrANewSystemNotice() {
        MainActivity main = signIn("13800000002");
        Fragment tab = personal(main);
        assertFalse(module(tab, "tRealtimeMsg").isShowDot());

        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("老师好");
        message.addElement(text);
        // A text message in a peer conversation must light the message dot without any tab switch.
        TIMManager.getInstance().receive("im_104", TIMConversationType.C2C, message);
        AppTestSupport.waitUntil("message dot", () -> module(tab, "tRealtimeMsg").isShowDot());

        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "im_104").setReadMessage();
        // Marking the peer conversation read and adding a message in the im_system conversation
        // must leave the dot off. Switching tabs away and back makes the tab show the new state.
        TIMManager.getInstance().receive("im_system", TIMConversationType.C2C, new TIMMessage() {{ addElement(new TIMTextElem()); }});
        main.mTabHost.setCurrentTabByTag("tNavSchool");
        main.mTabHost.setCurrentTabByTag("tNavPersonal");
        AppTestSupport.waitUntil("dot cleared", () -> !module(tab, "tRealtimeMsg").isShowDot());

        JsonObject notice = new JsonObject();
        notice.addProperty("business_id", 9001);
        notice.addProperty("business_key", "SYSTEM_ANNOUNCE");
        notice.addProperty("reference_id", 0);
        notice.addProperty("title", "系统升级");
        // A new SYSTEM_ANNOUNCE row in the backend lights the dot again on the next return to the
        // tab.
        server().table("system_announces").add(notice);
        main.mTabHost.setCurrentTabByTag("tNavSchool");
        main.mTabHost.setCurrentTabByTag("tNavPersonal");
        AppTestSupport.waitUntil("system notice dot", () -> module(tab, "tRealtimeMsg").isShowDot());
    }
}
