/*
 * Robolectric tests that each personal-tab module, for a teacher and for a parent, starts the
 * expected screen with the expected extras. tap finds the grid item whose entity tag equals the
 * given identify, clicks it and returns the intent main recorded. assertOpens checks the target
 * class name and then builds that screen from the intent, so a screen that cannot start from these
 * extras fails the test. Lists opened along the way are checked at the end, after their rows have
 * loaded from the backend.
 */
package com.norvonix.primary.personal;

import static com.norvonix.primary.personal.PersonalTabTest.grid;
import static com.norvonix.primary.personal.PersonalTabTest.personal;
import static com.norvonix.primary.personal.PersonalTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.absence.LeaveActivity;
import com.norvonix.primary.activity.DetailSettingAccountinfoActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.imactivity.ImConversationActivity;
import com.norvonix.primary.addressbook.ListConnetctTeacherActivity;
import com.norvonix.primary.addressbook.ListTeacherMeConnectActivity;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.notice.ListAnnounceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each module of the personal tab opens the screen MainPersonalFragment.onItemClick names for its identify. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRoutesTest {

    /** Taps the module and returns the intent it started. */
    static Intent tap(MainActivity main, Fragment tab, String identify) {
        GridView grid = grid(tab);
        // Items are matched by tag rather than position because the grid's order and size differ
        // by role and rights.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                // The item view comes from the adapter so the click carries a real view.
                // getNextStartedActivity removes the intent it returns, so each tap yields its own
                // intent.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // A missing module fails the test here instead of surfacing later as a null intent.
        throw new AssertionError("no module " + identify);
    }

    /** The intent names the screen, and the screen opens with it. */
    static <T extends Activity> T assertOpens(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the screen from create through resume, so its start-up code reads the
        // intent's extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void teacherModulesOpenTheirScreens() {
        MainActivity main = signIn("13800000002");
        Fragment tab = personal(main);
        Intent notices = tap(main, tab, "tAnnounce");
        // The notice list is kept so its load can be checked after the other modules have been
        // tapped.
        ListView list = assertOpens(ListAnnounceActivity.class, notices).findViewById(R.id.notice_dynamic_list);
        assertEquals("通知", notices.getStringExtra("pageTitle"));
        Intent messages = tap(main, tab, "tRealtimeMsg");
        assertOpens(ImConversationActivity.class, messages);
        assertTrue(messages.hasExtra("hasNewSystemAnnounce"));
        Intent contacts = tap(main, tab, "tContact");
        assertOpens(ListTeacherMeConnectActivity.class, contacts);
        assertEquals(1014, contacts.getIntExtra("role", 0));
        assertOpens(AttendanceWebViewActivity.class, tap(main, tab, "tStudentAbsence"));
        Intent teachers = tap(main, tab, "tTeacherAbsence");
        assertOpens(AttendanceWebViewActivity.class, teachers);
        assertEquals(8, teachers.getIntExtra("showType", 0));
        Intent mine = tap(main, tab, "tMyAttendance");
        assertOpens(AttendanceWebViewActivity.class, mine);
        assertTrue(mine.getBooleanExtra("isteacher", false));
        Intent leave = tap(main, tab, "tAbsenceManage");
        assertOpens(LeaveActivity.class, leave);
        assertEquals(3, leave.getIntExtra("itemtype", 0));

        // The list loads asynchronously and is only awaited here, at the end. It must then hold
        // three rows, and the title of the second row is checked.
        AppTestSupport.waitUntil("notice list", () -> list.getAdapter().getCount() == 3);
        assertEquals("期中家长会通知", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.announce_title)).getText());
    }

    @Test
    public void parentModulesOpenTheirScreens() {
        MainActivity main = signIn("13900000004");
        Fragment tab = personal(main);
        Intent messages = tap(main, tab, "sRealtimeMsg");
        assertOpens(ImConversationActivity.class, messages);
        assertTrue(messages.hasExtra("hasNewSystemAnnounce"));
        Intent contacts = tap(main, tab, "sContact");
        // The teacher list view is kept and read only after the family screen has been checked.
        ListView teachers = assertOpens(ListConnetctTeacherActivity.class, contacts).findViewById(R.id.teacher_xlist);
        assertEquals(1016, contacts.getIntExtra("role", 0));
        Intent attendance = tap(main, tab, "sMyAttendance");
        assertOpens(AttendanceWebViewActivity.class, attendance);
        assertTrue(attendance.getBooleanExtra("showhistroy", false));
        Activity family = assertOpens(DetailSettingAccountinfoActivity.class, tap(main, tab, "sRelativeManage"));
        // The relation label is read without waiting, unlike the lists.
        assertEquals("关系：妈妈", ((TextView) family.findViewById(R.id.role_txt)).getText());
        // The teacher list is awaited here and must hold exactly one teacher.
        AppTestSupport.waitUntil("class teachers", () -> teachers.getAdapter().getCount() == 1);
        assertEquals("李老师", ((TextView) teachers.getAdapter().getView(0, null, teachers).findViewById(R.id.teacher_item_name)).getText());
    }
}
