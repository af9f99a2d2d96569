/*
 * Signs in each role and checks what sign-in leaves behind: the tab labels and default tab, and
 * the saved account, password and appType. It also checks the data copied from the backend into
 * UserDataManager and AppRightUtil, and the IM and push registrations. Failed sign-ins must show
 * their message and start nothing.
 */
package com.norvonix.primary.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.huawei.android.pushagent.PushManager;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.android.tpush.XGPushManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void eachRoleReachesItsTabsAndTheNextStartSignsInByItself() {
        // Each row is account, expected appType and default tab tag; 13900000004, for example,
        // must save appType 3 and open on sNavClass.
        String[][] roles = {{"13800000001", "1", "tNavClass"}, {"13900000004", "3", "sNavClass"}, {"13800000002", "2", "tNavClass"}};
        for (String[] role : roles) {
            // Clears the password saved by the previous row before this row signs in.
            ShareUtil.getInstance().deleteConfig("password");
            MainActivity main = AppTestSupport.signIn(role[0], "Abc12345");
            assertEquals(Steps.TABS, Steps.tabs(main));
            assertEquals(role[2], main.mTabHost.getCurrentTabTag());
            assertEquals(Integer.parseInt(role[1]), ShareUtil.getInstance().getInt("appType"));
            assertEquals(role[0], ShareUtil.getInstance().getString("account_no"));
            assertEquals("Abc12345", ShareUtil.getInstance().getString("password"));
        }
        // The last row saved 13800000002, so the reopened login screen signs that account in
        // without typing.
        MainActivity again = AppTestSupport.follow(AppTestSupport.openLogin(), MainActivity.class);
        assertEquals("13800000002", UserDataManager.getInstance().getUser().account_no);
        assertEquals(Steps.TABS, Steps.tabs(again));
    }

    @Test
    public void wrongPasswordUnknownAccountAndEmptyFieldsShowTheirMessage() {
        Login login = AppTestSupport.openLogin();
        // Each case is account, password and expected toast: wrong password, unknown account,
        // empty account, empty password.
        String[][] cases = {{"13800000002", "Wrong123", "密码错误"}, {"13700000000", "Abc12345", "账号信息不存在"},
                {"", "Abc12345", "请输入账号"}, {"13800000002", "", "请输入密码"}};
        for (String[] c : cases) {
            AppTestSupport.type(login, R.id.login_user_edit, c[0]);
            AppTestSupport.type(login, R.id.login_passwd_edit, c[1]);
            AppTestSupport.click(login, R.id.login_login_btn);
            Steps.toast(c[2]);
            // Waits for the account field to be enabled again before checking that nothing started
            // and typing the next case.
            AppTestSupport.waitUntil("form enabled", () -> login.findViewById(R.id.login_user_edit).isEnabled());
            assertFalse(Steps.started(login));
        }
        assertEquals("", ShareUtil.getInstance().getString("password"));
    }

    @Test
    public void theLoginStepsReadTheBackendsData() {
        Login login = AppTestSupport.openLogin();
        State state = BackendServer.start().state();
        state.object("school").addProperty("school_name", "东城小学");
        state.object("school").remove("picture_urls"); // a school without pictures still signs in
        // Removing the first class id leaves one class, the one named 一年级二班; the first
        // school_rights row is the one AppRightUtil reads back as online_video.
        state.account("13800000002").getAsJsonArray("class_ids").remove(0);
        ((JsonObject) state.table("school_rights").get(0)).addProperty("value", "0");
        Steps.signIn(login, "13800000002", "Abc12345");
        // data is fetched once and read again after the second sign-in, so both sign-ins must fill
        // this same object.
        UserDataManager data = UserDataManager.getInstance();
        assertEquals("东城小学", data.getSchool().school_name);
        assertEquals(1, data.getUser().classList.size());
        assertEquals("一年级二班", data.getClassiterm().class_name);
        assertEquals(1, data.getStudentListSize());
        assertEquals("0", AppRightUtil.getSchoolRight().get("online_video"));

        ShareUtil.getInstance().deleteConfig("password");
        login = AppTestSupport.openLogin();
        BackendServer.start().state().find("students", "student_id", 3001).addProperty("student_name", "陈明明");
        Steps.signIn(login, "13900000004", "Abc12345");
        assertEquals("陈明明", data.getStudentiterm().student_name);
        assertEquals("一年级一班", data.getClassiterm().class_name);
        assertTrue(AppRightUtil.isVip());
        // 2099-12-31 comes from the backend's student record, not from this test.
        assertEquals("2099-12-31", AppRightUtil.getStudentRight().vip_expire_date);
    }

    @Test
    public void imSignsInWithTheReplysIdentityAndPushIsRegistered() {
        // Set before sign-in; with HUAWEI as the manufacturer, the Huawei push token must be
        // requested.
        ShadowBuild.setManufacturer("HUAWEI");
        AppTestSupport.signIn("13800000003", "Abc12345");
        assertTrue(PushManager.tokenRequested);
        // A one-element array lets the anonymous callback hand back the nickname; the wait below
        // polls until it is set.
        final String[] nick = new String[1];
        TIMFriendshipManager.getInstance().getUsersProfile(Arrays.asList("im_103"), new TIMValueCallBack<List<TIMUserProfile>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMUserProfile> profiles) {
                nick[0] = profiles.get(0).getNickName();
            }
        });
        AppTestSupport.waitUntil("profile", () -> nick[0] != null);
        assertEquals("张老师", nick[0]);
        // Push is registered under the account number, with the tag checked below.
        assertEquals("13800000003", XGPushManager.account);
        assertTrue(XGPushManager.tags.contains("norvonix_hubaobei"));
    }
}
