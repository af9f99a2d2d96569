/*
 * Robolectric tests of the profile screens reached from the settings tab: a user's own name and
 * avatar, a child's details edited from the init prompt or shown read-only, and a first parent's
 * list of invited relatives. Each test signs in against the in-process backend, drives the screens
 * with taps and typed text, and then checks both the screens and the backend rows read through
 * state(). Screens started by a tap are caught from Robolectric's started-activity queue, so drain
 * empties that queue before any tap whose started screen the test reads by hand. Photo choice is
 * faked by pickAvatar, which answers the picker and then the crop screen in turn.
 */
package com.norvonix.primary.settings;

import static com.norvonix.primary.AppTestSupport.click;
import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.lastToast;
import static com.norvonix.primary.AppTestSupport.signIn;
import static com.norvonix.primary.AppTestSupport.type;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static com.norvonix.primary.settings.SettingsTest.drain;
import static com.norvonix.primary.settings.SettingsTest.openLoginAgain;
import static com.norvonix.primary.settings.SettingsTest.settings;
import static com.norvonix.primary.settings.SettingsTest.state;
import static com.norvonix.primary.settings.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityInitConfirmActivity;
import com.norvonix.primary.activity.DetailSettingAccountinfoActivity;
import com.norvonix.primary.activity.DetailTeacherActivity;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.ModifyStudentInfoActivity;
import com.norvonix.primary.activity.NewAccountActivity;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.server.State;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Rebinds the preferences singleton before each test, exactly as SettingsTest does, so a saved
     * sign-in cannot carry over from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        SettingsTest.freshPreferences();
    }

    /** Taps {@code id}, answers the photo picker with a fresh picture and the crop screen with its own result. */
    static void pickAvatar(Activity host, int id) throws Exception {
        // Naming the file with System.nanoTime gives each call its own file, and the 60 by 40 RGB
        // image is written as a real PNG file that the picker answer points at.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // Emptying the queue first means the next read of it returns the picker that this click
        // starts, not a screen started earlier in the test.
        drain(host);
        click(host, id);
        Intent picker = shadowOf(host).getNextStartedActivity();
        // The picker's answer carries the file path in a string-list extra under SELECTED_PHOTOS;
        // answer delivers it with RESULT_OK and idles the looper, after which the host must
        // already have started the crop screen.
        SettingsTest.answer(host, picker, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(png.getPath()))));
        Intent clipIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), clipIntent.getComponent().getClassName());
        // The crop screen is built from the very intent the host sent and its header button is
        // tapped; its result intent is then handed back to the host as the answer to that same
        // intent, completing the round trip.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        click(clip, R.id.public_head_in);
        SettingsTest.answer(host, clipIntent, shadowOf(clip).getResultIntent());
    }

    /**
     * Looks up one row of a backend table by a numeric key in the current state, without resetting
     * the backend.
     */
    static JsonObject row(String table, String key, long id) {
        return state().find(table, key, id);
    }

    @Test
    public void userEditsOwnNameAndAvatar() throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        assertTrue(settings(main).getView().findViewById(R.id.layout_person).performClick());
        DetailTeacherActivity me = follow(main, DetailTeacherActivity.class);
        assertEquals("13800000002", text(me, R.id.accoutinfo_account_value));
        pickAvatar(me, R.id.accoutinfo_pic_info);
        type(me, R.id.accoutinfo_pic_name, "李明老师");
        click(me, R.id.btn_confirm);
        waitUntil("profile saved", me::isFinishing);
        // Account 102 is the row of the account signed in here; after saving, its picture URL must
        // contain the /files/b/ path of the uploaded avatar.
        JsonObject account = row("accounts", "account_id", 102);
        assertEquals("李明老师", account.get("name").getAsString());
        assertTrue(account.get("picture_url").getAsString().contains("/files/b/"));
        assertEquals("修改个人信息成功", lastToast());

        // A later edit of the name alone keeps the chat avatar.
        assertTrue(settings(main).getView().findViewById(R.id.layout_person).performClick());
        DetailTeacherActivity again = follow(main, DetailTeacherActivity.class);
        type(again, R.id.accoutinfo_pic_name, "李老师");
        click(again, R.id.btn_confirm);
        waitUntil("name saved", again::isFinishing);
        // The chat SDK answers through a callback, so the profiles are collected into a list and
        // waitUntil polls until one arrives; onError leaves the list empty.
        List<TIMUserProfile> chat = new ArrayList<>();
        TIMFriendshipManager.getInstance().getUsersProfile(Arrays.asList(UserDataManager.getInstance().getUser().im_id),
                new TIMValueCallBack<List<TIMUserProfile>>() {
                    public void onError(int code, String desc) {
                    }

                    public void onSuccess(List<TIMUserProfile> profiles) {
                        chat.addAll(profiles);
                    }
                });
        waitUntil("chat profile", () -> !chat.isEmpty());
        // The face URL still points into the file store, so saving the name alone did not clear
        // the avatar set by the first edit; the URL itself serves as the assertion message.
        assertTrue(chat.get(0).getFaceUrl(), chat.get(0).getFaceUrl().contains("/files/"));
    }

    @Test
    public void parentEditsTheChildFromTheInitPrompt() throws Exception {
        MainActivity main = signIn("13900000004", "Abc12345");
        // The init prompt is built directly; drain clears the screens started during sign-in so
        // that only the editor opened by the apply button is left to follow.
        ActivityInitConfirmActivity prompt = Robolectric.buildActivity(ActivityInitConfirmActivity.class).setup().get();
        drain(prompt);
        click(prompt, R.id.btn_apply);
        ModifyStudentInfoActivity child = follow(prompt, ModifyStudentInfoActivity.class);
        assertEquals("陈小明", text(child, R.id.stu_name));
        assertEquals("男", text(child, R.id.sex_tv));

        type(child, R.id.stu_name, "陈晓明");
        click(child, R.id.accoutinfo_account);
        // The alert opened by this row switches the shown sex to the other value once its positive
        // button is pressed; the idle lets that update reach the text view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", text(child, R.id.sex_tv));
        click(child, R.id.accoutinfo_sex);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date picker months are zero-based, so month index 8 appears as month 09 in the birthday
        // field.
        date.updateDate(2018, 8, 9);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2018-09-09", text(child, R.id.stu_birth));

        pickAvatar(child, R.id.accoutinfo_pic);
        // The avatar is saved as soon as the crop result arrives, before the header button is
        // tapped, so the test waits for the student's picture URL to become non-empty first.
        waitUntil("avatar saved", () -> !row("students", "student_id", 3001).get("picture_url").getAsString().isEmpty());
        click(child, R.id.public_head_in);
        waitUntil("child saved", child::isFinishing);
        JsonObject student = row("students", "student_id", 3001);
        assertEquals("陈晓明", student.get("student_name").getAsString());
        // Sex 0 is the stored form of the value chosen in the alert above.
        assertEquals(0, student.get("sex").getAsInt());
        assertEquals("2018-09-09", student.get("birthday").getAsString());
    }

    /** Signs in from the app's start after {@code setup} changed the freshly seeded backend. */
    static MainActivity signInAfter(Runnable setup, String account, String password) {
        // Only the saved password is removed; as the school helpers note, a saved account would
        // otherwise sign in by itself.
        ShareUtil.getInstance().deleteConfig("password");
        Login login = AppTestSupport.openLogin();
        // 150 ms of looper time lets delayed work that the login screen posted on opening run
        // before setup and typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // setup runs after the login screen is open and before the credentials are typed, so the
        // sign-in and everything after it see its edits.
        setup.run();
        type(login, R.id.login_user_edit, account);
        type(login, R.id.login_passwd_edit, password);
        click(login, R.id.login_login_btn);
        return follow(login, MainActivity.class);
    }

    @Test
    public void childInfoIsReadOnlyWithoutTheRight() {
        // With modify_student set to false in parent_right, the child editor opens read-only even
        // though it is given a plain intent with no extras.
        MainActivity main = signInAfter(() -> state().object("parent_right").addProperty("modify_student", false), "13900000004", "Abc12345");
        ModifyStudentInfoActivity child = Robolectric.buildActivity(ModifyStudentInfoActivity.class,
                new Intent(main, ModifyStudentInfoActivity.class)).setup().get();
        assertFalse(child.findViewById(R.id.stu_name).isEnabled());
        assertFalse(child.findViewById(R.id.accoutinfo_pic).isEnabled());
        assertEquals(View.GONE, child.findViewById(R.id.public_head_in).getVisibility());
    }

    static DetailSettingAccountinfoActivity relatives(Activity from) {
        // The pageTitle extra opens the account-info screen as the relatives page. Loading counts
        // as done only when the progress view is gone and the list has an adapter, because an
        // unloaded list also reports zero rows.
        DetailSettingAccountinfoActivity page = Robolectric.buildActivity(DetailSettingAccountinfoActivity.class,
                new Intent(from, DetailSettingAccountinfoActivity.class).putExtra("pageTitle", "亲友管理")).setup().get();
        waitUntil("relatives loaded", () -> page.findViewById(R.id.layout_progress).getVisibility() == View.GONE
                && ((ListView) page.findViewById(R.id.add_account_list)).getAdapter() != null);
        return page;
    }

    @Test
    public void firstParentInvitesARelativeWhoCanThenSignIn() throws Exception {
        MainActivity main = signIn("13900000004", "Abc12345");
        DetailSettingAccountinfoActivity page = relatives(main);
        ListView list = (ListView) page.findViewById(R.id.add_account_list);
        // In the seeded data, this parent starts with no relatives.
        assertEquals(0, list.getCount());
        drain(page);
        click(page, R.id.add_account_btn);
        NewAccountActivity invite = follow(page, NewAccountActivity.class);
        // The invite screen's own intent is kept so that its result can later be delivered to the
        // relatives page as the answer to it.
        Intent inviteIntent = invite.getIntent();
        pickAvatar(invite, R.id.add_image_head);
        // The upload is done once the backend's files table holds one row. The real sleep and the
        // idle then give the app's handling of that reply time to reach the main thread before the
        // form is filled in.
        waitUntil("avatar uploaded", () -> state().table("files").size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        type(invite, R.id.text_edit_name, "陈爷爷");
        type(invite, R.id.text_edit_relation, "爷爷");
        type(invite, R.id.text_edit_phone, "13900000099");
        click(invite, R.id.add_account_btn);
        waitUntil("relative invited", invite::isFinishing);
        JsonObject grandpa = state().account("13900000099");
        assertEquals("爷爷", grandpa.get("relation").getAsString());
        assertFalse(grandpa.get("picture_url").getAsString().isEmpty());

        // The finished invite's result code and intent are handed to the page by hand as the
        // answer to the kept intent; the page then reloads to one row.
        shadowOf(page).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        waitUntil("list refreshed", () -> list.getCount() == 1);

        // Signing in as the invited relative with the password the backend stored for it, whose
        // MD5 is checked below, stops at a dialog that mentions the initial password rather than
        // at the main screen.
        Login login = openLoginAgain(page);
        type(login, R.id.login_user_edit, "13900000099");
        type(login, R.id.login_passwd_edit, "000099");
        click(login, R.id.login_login_btn);
        waitUntil("signed in (first-password prompt)", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("初始密码"));
        assertEquals(State.md5("000099"), grandpa.get("password").getAsString());
    }

    @Test
    public void firstParentEditsAndDeletesARelative() throws Exception {
        // The setup gives this second seeded parent a known password; this parent's relatives list
        // starts with one entry.
        MainActivity main = signInAfter(() -> state().account("13900000005").addProperty("password", State.md5("Abc12345")),
                "13900000005", "Abc12345");
        DetailSettingAccountinfoActivity page = relatives(main);
        ListView list = (ListView) page.findViewById(R.id.add_account_list);
        assertEquals(1, list.getCount());
        drain(page);
        // Tapping the row opens the relative in edit mode, where the phone field is disabled and
        // only the other fields can change.
        list.performItemClick(null, 0, 0);
        NewAccountActivity edit = follow(page, NewAccountActivity.class);
        assertFalse(edit.findViewById(R.id.text_edit_phone).isEnabled());
        type(edit, R.id.text_edit_name, "刘奶奶（外婆）");
        click(edit, R.id.add_account_btn);
        waitUntil("relative saved", edit::isFinishing);
        assertEquals("刘奶奶（外婆）", state().account("13900000006").get("name").getAsString());

        // A long press followed by the positive button of the confirmation alert removes the
        // relative; the list drops to zero rows and the relative's account no longer lists student
        // 3003.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("relative removed", () -> list.getCount() == 0);
        assertFalse(state().account("13900000006").getAsJsonArray("student_ids").toString().contains("3003"));
    }

    @Test
    public void onlyTheFirstParentManagesRelativesAndWithinTheInviteLimit() {
        // With invite_num set to 0, the add button refuses at once with a toast stating the limit
        // of 0, and no screen opens.
        MainActivity main = signInAfter(() -> state().object("parent_right").addProperty("invite_num", 0), "13900000004", "Abc12345");
        DetailSettingAccountinfoActivity page = relatives(main);
        click(page, R.id.add_account_btn);
        assertEquals("您当前最多可以邀请0位亲友", lastToast());

        // The second sign-in makes account 103 the first parent of student 3001 and links it to
        // another account. The signed-in parent then sees one relative but cannot manage it: the
        // add button is gone and the list has no click or long-click listener.
        main = signInAfter(() -> {
            state().find("students", "student_id", 3001).addProperty("first_account_id", 103);
            state().account("13800000003").getAsJsonArray("student_ids").add(3001);
        }, "13900000004", "Abc12345");
        page = relatives(main);
        assertEquals(View.GONE, page.findViewById(R.id.add_account_btn).getVisibility());
        ListView list = (ListView) page.findViewById(R.id.add_account_list);
        assertEquals(1, list.getCount());
        assertEquals(null, list.getOnItemClickListener());
        assertEquals(null, list.getOnItemLongClickListener());
    }
}
