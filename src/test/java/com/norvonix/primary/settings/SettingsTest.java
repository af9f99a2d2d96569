/*
 * Robolectric tests of the settings tab and the screens it opens: cache clearing, the hotline,
 * update checks, sign-out, password change, feedback, about, push switches and delete
 * confirmation. Each test signs in against the in-process backend, opens rows through tap, and
 * checks toasts, started intents and the backend rows read through state(). Its static helpers are
 * shared with ProfilesTest. freshPreferences must run before each test; drain empties
 * Robolectric's started-activity queue before a tap whose started screen is read next;
 * openLoginAgain and signInAgain restart the app within a test without resetting the backend.
 */
package com.norvonix.primary.settings;

import static com.norvonix.primary.AppTestSupport.click;
import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.lastToast;
import static com.norvonix.primary.AppTestSupport.signIn;
import static com.norvonix.primary.AppTestSupport.type;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norvonix.primary.LoadingActivity;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityModifyPwdActivity;
import com.norvonix.primary.activity.ActivitySettingLastExitActivity;
import com.norvonix.primary.activity.DetailSettingFeedActivity;
import com.norvonix.primary.activity.DetailTeacherActivity;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.aboutus.AboutUsActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.school.ActivityDeleteConfirmActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;
import com.norvonix.primary.setting_activity.MainSettingFragment;
import com.norvonix.primary.setting_activity.push_setting.PushSettingActivity;
import com.norvonix.primary.setting_activity.push_setting.PushSwitchData;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** ShareUtil keeps the first test's Context, so saved sign-ins would leak into later tests: rebind it. */
    @Before
    public void setUp() throws Exception {
        freshPreferences();
    }

    static void freshPreferences() throws Exception {
        // Setting the private static sSingleton field to null through reflection makes the next
        // use of ShareUtil create a new instance.
        Field singleton = ShareUtil.class.getDeclaredField("sSingleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** The settings tab of a signed-in main screen. */
    static MainSettingFragment settings(MainActivity main) {
        // The settings tag keeps the first letter of the current tab's tag: a current tag starting
        // with 's' selects sNavSetting, and any other selects tNavSetting. Idling lets the tab
        // switch attach the fragment before it is looked up by that same tag.
        String tag = main.mTabHost.getCurrentTabTag().charAt(0) == 's' ? "sNavSetting" : "tNavSetting";
        main.mTabHost.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (MainSettingFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the settings row whose label starts with {@code label} (after the app's double-tap guard). */
    static void tap(MainSettingFragment settings, String label) throws InterruptedException {
        ListView list = (ListView) settings.getView().findViewById(R.id.listview);
        // The wait is both a real sleep and 520 ms of main-looper time, so the guard has expired
        // on either clock.
        Thread.sleep(520);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
        for (int i = 0; i < list.getCount(); i++) {
            // Rows match by prefix because a name can carry extra text; the hotline row, for
            // example, shows its number after the label. The first match wins, and both position
            // and id are passed as i.
            if (((MainButtonEntity) list.getItemAtPosition(i)).getName().startsWith(label)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The backend's state as it is now (AppTestSupport.backend() would reset it). */
    static State state() {
        return BackendServer.start().state();
    }

    /** Forgets the activities started so far (Robolectric keeps one queue for the whole app). */
    static void drain(Activity activity) {
        // Reads until the queue returns null, so a later getNextStartedActivity or follow sees
        // only screens started after this call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** The app's start once more within a test (as after signing out), keeping the backend's state. */
    static Login openLoginAgain(Activity any) {
        // As after sign-out, only the password is cleared, so the loading screen hands over to the
        // login screen. The 1100 ms of looper time lets that delayed hand-off fire, and a further
        // 150 ms lets the login screen's own posted work run.
        ShareUtil.getInstance().deleteConfig("password");
        drain(any);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Login login = follow(loading, Login.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return login;
    }

    /**
     * Restarts the app, types and submits the credentials, and follows to the main screen, all
     * against the current backend state.
     */
    static MainActivity signInAgain(Activity any, String account, String password) {
        Login login = openLoginAgain(any);
        type(login, R.id.login_user_edit, account);
        type(login, R.id.login_passwd_edit, password);
        click(login, R.id.login_login_btn);
        return follow(login, MainActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTabListsModulesClearsCacheDialsAndOpensProfile() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        MainSettingFragment settings = settings(main);
        ListView list = (ListView) settings.getView().findViewById(R.id.listview);
        // Signed in as the teacher account, the settings list shows eight rows and the header
        // shows the account's name.
        assertEquals(8, list.getCount());
        assertEquals("李老师", ((TextView) settings.getView().findViewById(R.id.tv_person_name)).getText().toString());

        // A file placed in the app's cache folder must be gone after the clear-cache row is
        // tapped, and a success toast must follow.
        File junk = new File(FileUtil.getCacheDir(RuntimeEnvironment.getApplication()), "old.jpg");
        FileUtil.writeFileSdcard(junk.getPath(), "cached picture");
        tap(settings, "清理缓存");
        assertFalse(junk.exists());
        assertEquals("缓存清理成功", lastToast());

        tap(settings, "服务热线");
        // The hotline row starts an ACTION_CALL intent whose tel: URI carries the same number that
        // the row shows after its label.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) shown |= ((MainButtonEntity) list.getItemAtPosition(i)).getName().equals("服务热线   4000000000");
        assertTrue(shown);
        assertEquals("tel:4000000000", call.getDataString());

        assertTrue(settings.getView().findViewById(R.id.layout_person).performClick());
        follow(main, DetailTeacherActivity.class);
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        MainSettingFragment settings = settings(main);
        tap(settings, "检查更新");
        waitUntil("same-version answer", () -> "当前已经是最新版本".equals(lastToast()));
        // The first check finds no newer version, so only the up-to-date toast appears and no
        // alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After the backend's latest version is set to 2 and given a release note, the next check
        // shows an update alert whose message is that note.
        state().setLatestVersion(2, false);
        state().version().addProperty("release_note", "修复了若干问题");
        tap(settings, "检查更新");
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("修复了若干问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void exitRowSignsOutOnlyWhenConfirmed() {
        MainActivity main = signIn("13800000002", "Abc12345");
        MainSettingFragment settings = settings(main);
        assertTrue(settings.getView().findViewById(R.id.setting_exit).performClick());
        ActivitySettingLastExitActivity exit = follow(main, ActivitySettingLastExitActivity.class);
        // Draining first lets the null check below prove that cancelling starts no screen;
        // cancelling also keeps the saved password.
        drain(exit);
        click(exit, R.id.btn_cancle);
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("Abc12345", ShareUtil.getInstance().getString("password"));

        assertTrue(settings.getView().findViewById(R.id.setting_exit).performClick());
        exit = follow(main, ActivitySettingLastExitActivity.class);
        // Confirming starts the login screen with FLAG_ACTIVITY_CLEAR_TASK, sets the push account
        // to "*", and clears the saved password while keeping the account number.
        click(exit, R.id.btn_apply);
        Intent login = shadowOf(exit).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("*", XGPushManager.account);
        assertTrue(ShareUtil.getInstance().getString("password").isEmpty());
        assertEquals("13800000002", ShareUtil.getInstance().getString("account_no"));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneSignsIn() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        tap(settings(main), "修改密码");
        ActivityModifyPwdActivity pwd = follow(main, ActivityModifyPwdActivity.class);
        assertEquals("修改密码", text(pwd, R.id.public_head_title));
        // The backend refuses a wrong old password, so the test waits for the refusal toast and
        // the screen stays open.
        type(pwd, R.id.text_edit_old, "Wrong999");
        type(pwd, R.id.text_edit_new, "Xyz98765");
        type(pwd, R.id.text_edit_renew, "Xyz98765");
        click(pwd, R.id.changepwd_btn_modify);
        waitUntil("refusal", () -> "修改密码失败，请检查原密码是否输入正确".equals(lastToast()));
        assertFalse(pwd.isFinishing());

        type(pwd, R.id.text_edit_old, "Abc12345");
        // Once the old password is corrected, the header button submits the same form. The backend
        // then stores the MD5 of the new password, the saved password is cleared, and signing in
        // again with the new password reaches the main screen.
        click(pwd, R.id.public_head_in);
        waitUntil("password changed", pwd::isFinishing);
        assertEquals(State.md5("Xyz98765"), state().account("13800000002").get("password").getAsString());
        assertTrue(ShareUtil.getInstance().getString("password").isEmpty());
        signInAgain(pwd, "13800000002", "Xyz98765");
    }

    @Test
    public void passwordFormRules() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        tap(settings(main), "修改密码");
        ActivityModifyPwdActivity pwd = follow(main, ActivityModifyPwdActivity.class);
        // Each toast is read right after its tap with no wait. An empty new password, a repeat
        // that differs in its last digit, and a three-character password each produce their own
        // message.
        type(pwd, R.id.text_edit_old, "Abc12345");
        click(pwd, R.id.changepwd_btn_modify);
        assertEquals(pwd.getString(R.string.pwd_null), lastToast());
        type(pwd, R.id.text_edit_new, "Xyz98765");
        type(pwd, R.id.text_edit_renew, "Xyz98766");
        click(pwd, R.id.changepwd_btn_modify);
        assertEquals(pwd.getString(R.string.pwd_not_equal_n), lastToast());
        type(pwd, R.id.text_edit_new, "Xy9");
        type(pwd, R.id.text_edit_renew, "Xy9");
        click(pwd, R.id.changepwd_btn_modify);
        assertEquals("新密码过短！", lastToast());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        tap(settings(main), "意见反馈");
        DetailSettingFeedActivity feed = follow(main, DetailSettingFeedActivity.class);
        click(feed, R.id.submit);
        // An empty submit gives the content_null toast. A filled one finishes the screen, and the
        // backend's feedback table then holds the text with account id 102, the account signed in
        // here.
        assertEquals(feed.getString(R.string.content_null), lastToast());
        type(feed, R.id.feed_content_value, "希望增加夜间模式");
        click(feed, R.id.submit);
        waitUntil("feedback sent", feed::isFinishing);
        assertEquals(feed.getString(R.string.feed_success), lastToast());
        assertEquals("希望增加夜间模式", state().table("feedback").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(102, state().table("feedback").get(0).getAsJsonObject().get("account_id").getAsLong());
    }

    @Test
    public void aboutShowsTheVersionName() throws Exception {
        MainActivity main = signIn("13900000004", "Abc12345");
        tap(settings(main), "关于我们");
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.public_head_title));
        // The version line is the label followed by the app's version name.
        assertEquals("版本号：1.0", text(about, R.id.about_version));
    }

    static boolean push(long accountId, String key) {
        // Returns the boolean stored under key in the push object of the first push_config row for
        // accountId that has that key. With no such row or key it returns true, so a switch that
        // was never written reads as on; push(102, "self_attendance") stays true until that switch
        // is saved off.
        for (com.google.gson.JsonElement e : state().table("push_config")) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            if (o.get("account_id").getAsLong() == accountId && o.getAsJsonObject("push").has(key))
                return o.getAsJsonObject("push").get(key).getAsBoolean();
        }
        return true;
    }

    @Test
    public void pushSwitchesAreReadAndWrittenAndTheMasterHidesTheRest() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        tap(settings(main), "消息设置");
        PushSettingActivity push = follow(main, PushSettingActivity.class);
        ToggleButton master = (ToggleButton) push.findViewById(R.id.btn_notice_switch);
        ListView list = (ListView) push.findViewById(R.id.switch_notice_listview);
        // Loading counts as done once the master toggle turns on; the list then holds three
        // switches, the first of them open.
        waitUntil("switches loaded", master::isChecked);
        assertEquals(3, list.getCount());
        assertTrue(((PushSwitchData.PushSwitchItem) list.getItemAtPosition(0)).isOpen());
        // The toggle is clicked on a row view freshly made by the adapter, and the change reaches
        // the backend as self_announce false.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_notice_switch).performClick();
        waitUntil("row saved", () -> !push(102, "self_announce"));
        // Turning the master off hides the list at once and saves push_msg false, while the
        // untouched self_attendance still reads as on.
        master.performClick();
        assertEquals(View.GONE, list.getVisibility());
        waitUntil("master saved", () -> !push(102, "push_msg"));
        assertTrue(push(102, "self_attendance"));

        // A second screen built from the same intent reloads from the backend: the master is off,
        // the list is hidden, the first switch is closed and the second is still open.
        PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class, push.getIntent()).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.switch_notice_listview);
        waitUntil("reloaded", () -> ((PushSwitchData.PushSwitchItem) list2.getItemAtPosition(1)).isOpen());
        assertFalse(((ToggleButton) again.findViewById(R.id.btn_notice_switch)).isChecked());
        assertEquals(View.GONE, list2.getVisibility());
        assertFalse(((PushSwitchData.PushSwitchItem) list2.getItemAtPosition(0)).isOpen());
    }

    @Test
    public void deleteConfirmationDeletesTheGivenItemAndReturnsItsId() {
        MainActivity main = signIn("13800000002", "Abc12345");
        // The screen takes the item's id and a business type of 2 as extras. Confirming deletes
        // business 5003 and returns RESULT_OK with the same id.
        Intent intent = new Intent(main, ActivityDeleteConfirmActivity.class).putExtra("business_id", 5003L).putExtra("business_type", 2);
        ActivityDeleteConfirmActivity confirm = Robolectric.buildActivity(ActivityDeleteConfirmActivity.class, intent).setup().get();
        click(confirm, R.id.btn_apply);
        waitUntil("deleted", confirm::isFinishing);
        assertNull(state().business(5003));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(5003L, shadowOf(confirm).getResultIntent().getLongExtra("business_id", 0));

        // A second screen for the now-deleted id fails: it shows the failure toast and returns
        // RESULT_CANCELED.
        confirm = Robolectric.buildActivity(ActivityDeleteConfirmActivity.class, intent).setup().get();
        click(confirm, R.id.btn_apply);
        waitUntil("refused", confirm::isFinishing);
        assertEquals("删除失败！", lastToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }

    static void answer(Activity from, Intent started, Intent data) {
        // Delivers data to from as a RESULT_OK answer to the started intent, then idles the main
        // looper so the result handling has run before the caller continues.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
