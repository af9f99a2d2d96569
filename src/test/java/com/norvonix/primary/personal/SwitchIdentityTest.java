/*
 * Signs in with an account whose app type starts at 2, opens the personal tab and taps its switch
 * button, then confirms the dialog. It then checks that the main screen finishes and that Login is
 * started again with the same username and app type 3. Replaying that intent through Login lands
 * on a main screen whose personal tab shows the child's name and class. The signIn, personal and
 * text helpers are shared from PersonalTabTest.
 */
package com.norvonix.primary.personal;

import static com.norvonix.primary.personal.PersonalTabTest.personal;
import static com.norvonix.primary.personal.PersonalTabTest.signIn;
import static com.norvonix.primary.personal.PersonalTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.manager.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An account with the teacher and parent roles switches identity; Login signs in again with the other type. */
@RunWith(RobolectricTestRunner.class)
public class SwitchIdentityTest {

    @Test
    public void teacherWhoIsAlsoAParentSwitchesToTheParentIdentity() {
        MainActivity main = signIn("13800000003");
        // The app type right after sign-in is 2; the switch is expected to move it to 3.
        assertEquals(2, UserDataManager.getInstance().getAppType());
        Fragment tab = personal(main);
        TextView switchButton = tab.getView().findViewById(R.id.public_head_in);
        // The same header view serves as the switch button on this tab, and its text is checked
        // before it is clicked.
        assertEquals("切换身份", switchButton.getText().toString());
        switchButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认切换到家长？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted after the positive button runs only when the main looper idles, so the
        // finishing check has to wait for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // getNextStartedActivity pops the next recorded intent, so this one is the relaunch that
        // the confirmed switch started.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        assertEquals("13800000003", again.getStringExtra("username"));
        assertEquals(3, again.getIntExtra("appType", 0));
        // Building Login from the captured intent replays the relaunch; follow then takes the
        // MainActivity it starts, and the app type must now read 3.
        Login login = Robolectric.buildActivity(Login.class, again).setup().get();
        Fragment parentTab = personal(AppTestSupport.follow(login, MainActivity.class));
        assertEquals(3, UserDataManager.getInstance().getAppType());
        assertEquals("张小丽 一年级一班", text(parentTab, R.id.stu_name_txt) + " " + text(parentTab, R.id.stu_age_txt));
    }
}
