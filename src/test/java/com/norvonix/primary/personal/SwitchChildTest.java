/*
 * Robolectric tests of a parent account with two children that switches the current child. pick
 * taps the switch control and builds the chooser from the intent main started. It then waits for
 * both children to load, clicks a row and returns the chooser's RESULT_OK intent to main. One test
 * stays within the same school and checks the header and the current class id. The other first
 * moves student 3002 into a new class in school 1002, then checks that the school, tab labels,
 * header and module list follow the new child.
 */
package com.norvonix.primary.personal;

import static com.norvonix.primary.personal.PersonalTabTest.modules;
import static com.norvonix.primary.personal.PersonalTabTest.personal;
import static com.norvonix.primary.personal.PersonalTabTest.server;
import static com.norvonix.primary.personal.PersonalTabTest.signIn;
import static com.norvonix.primary.personal.PersonalTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivitySwitchStudentActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.manager.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A parent with two children switches child; rights reload, and for a child at another school modules and tabs. */
@RunWith(RobolectricTestRunner.class)
public class SwitchChildTest {

    /** Taps "switch child", picks the child shown at row, hands the pick back to the personal tab. */
    static void pick(MainActivity main, Fragment tab, int row) {
        AppTestSupport.click(main, R.id.changeChild);
        // The switch control must start the chooser and nothing else.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySwitchStudentActivity.class.getName(), started.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(ActivitySwitchStudentActivity.class, started).setup().get();
        ListView list = chooser.findViewById(R.id.switch_list);
        // The chooser loads its children asynchronously, so the row is clicked only once both are
        // listed.
        AppTestSupport.waitUntil("both children", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The click itself must set RESULT_OK before the result is passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // main receives the result with the chooser's launch intent, which ties it to the request
        // main made.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** The labels of the main screen's tabs. */
    static List<String> tabs(MainActivity main) {
        List<String> labels = new ArrayList<>();
        TabWidget widget = main.mTabHost.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++)
            labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(R.id.textbtm)).getText().toString());
        return labels;
    }

    @Test
    public void parentSwitchesToAChildInTheSameSchool() {
        MainActivity main = signIn("13900000004");
        Fragment tab = personal(main);
        pick(main, tab, 1);
        // The switch completes asynchronously, so its success toast is awaited before the header
        // and class id are read.
        AppTestSupport.waitUntil("switched", () -> "切换成功".equals(AppTestSupport.lastToast()));
        assertEquals("陈小红 二年级一班", text(tab, R.id.stu_name_txt) + " " + text(tab, R.id.stu_age_txt));
        assertEquals(2003L, (long) UserDataManager.getInstance().getCurrentClassid());
    }

    @Test
    public void aChildAtAnotherSchoolBringsThatSchoolsModules() {
        // The backend change runs before the credentials are sent. It adds class 2101 in school
        // 1002 and moves student 3002 into it.
        MainActivity main = signIn("13900000004", () -> {
            JsonObject other = new JsonObject();
            other.addProperty("class_id", 2101);
            other.addProperty("class_name", "三年级一班");
            other.addProperty("school_id", 1002);
            server().table("classes").add(other);
            server().find("students", "student_id", 3002).addProperty("class_id", 2101);
        });
        // Before the switch, the first child's school shows five tabs.
        assertEquals(Arrays.asList("校园", "社区", "班级", "我的", "设置"), tabs(main));
        pick(main, personal(main), 1);
        AppTestSupport.waitUntil("other school", () -> UserDataManager.getInstance().getSchool().school_id == 1002);
        // The tabs are rebuilt only after the new school's data arrives, so the school id and the
        // tab list are each awaited.
        AppTestSupport.waitUntil("tabs rebuilt", () -> tabs(main).equals(Arrays.asList("校园", "我的")));
        // personal is called again because the rebuilt tabs may hold a different fragment for the
        // personal tab.
        Fragment tab = personal(main);
        assertEquals("陈小红 三年级一班 明德小学", text(tab, R.id.stu_name_txt) + " " + text(tab, R.id.stu_age_txt)
                + " " + text(tab, R.id.public_head_title));
        assertEquals(Arrays.asList("sAnnounce", "sContact", "sMyAttendance"), modules(tab));
    }
}
