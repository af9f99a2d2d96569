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
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;
import com.norvonix.primary.setting_activity.MainSettingFragment;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The settings tab of a signed-in main screen. */
    static MainSettingFragment settings(MainActivity main) {
        String tag = main.mTabHost.getCurrentTabTag().charAt(0) == 's' ? "sNavSetting" : "tNavSetting";
        main.mTabHost.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (MainSettingFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the settings row whose label starts with {@code label} (after the app's double-tap guard). */
    static void tap(MainSettingFragment settings, String label) throws InterruptedException {
        ListView list = (ListView) settings.getView().findViewById(R.id.listview);
        Thread.sleep(520);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
        for (int i = 0; i < list.getCount(); i++) {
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
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTabListsModulesClearsCacheDialsAndOpensProfile() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        MainSettingFragment settings = settings(main);
        ListView list = (ListView) settings.getView().findViewById(R.id.listview);
        assertEquals(8, list.getCount());
        assertEquals("李老师", ((TextView) settings.getView().findViewById(R.id.tv_person_name)).getText().toString());

        File junk = new File(FileUtil.getCacheDir(RuntimeEnvironment.getApplication()), "old.jpg");
        FileUtil.writeFileSdcard(junk.getPath(), "cached picture");
        tap(settings, "清理缓存");
        assertFalse(junk.exists());
        assertEquals("缓存清理成功", lastToast());

        tap(settings, "服务热线");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.call_center), call.getDataString());

        assertTrue(settings.getView().findViewById(R.id.layout_person).performClick());
        follow(main, DetailTeacherActivity.class);
    }

    @Test
    public void checkUpdateOffersOnlyANewerVersion() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        MainSettingFragment settings = settings(main);
        tap(settings, "检查更新");
        waitUntil("same-version answer", () -> "当前已经是最新版本".equals(lastToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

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
        drain(exit);
        click(exit, R.id.btn_cancle);
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("Abc12345", ShareUtil.getInstance().getString("password"));

        assertTrue(settings.getView().findViewById(R.id.setting_exit).performClick());
        exit = follow(main, ActivitySettingLastExitActivity.class);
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
        type(pwd, R.id.text_edit_old, "Wrong999");
        type(pwd, R.id.text_edit_new, "Xyz98765");
        type(pwd, R.id.text_edit_renew, "Xyz98765");
        click(pwd, R.id.changepwd_btn_modify);
        waitUntil("refusal", () -> "修改密码失败，请检查原密码是否输入正确".equals(lastToast()));
        assertFalse(pwd.isFinishing());

        type(pwd, R.id.text_edit_old, "Abc12345");
        click(pwd, R.id.public_head_in);
        waitUntil("password changed", pwd::isFinishing);
        assertEquals(State.md5("Xyz98765"), state().account("13800000002").get("password").getAsString());
        assertTrue(ShareUtil.getInstance().getString("password").isEmpty());
        signIn("13800000002", "Xyz98765");
    }

    @Test
    public void passwordFormRules() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        tap(settings(main), "修改密码");
        ActivityModifyPwdActivity pwd = follow(main, ActivityModifyPwdActivity.class);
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
        assertEquals("版本号：1.0", text(about, R.id.about_version));
    }

    static void answer(Activity from, Intent started, Intent data) {
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
