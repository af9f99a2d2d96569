/*
 * A Robolectric test that walks the manager's school attendance screen down to one class and one
 * student record. Before opening it, the test adds a type-6 sign at 07:50 today for student 3003
 * and a copy of student 3001 as 3005. It then checks the school totals, the class screen's three
 * tabs, a student page address, 3005 under the third tab and the school screen's second page. find
 * and tap locate views by their visible text because the rows are built from server data.
 */
package com.norvonix.primary.leave;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.student_attendance.StudentClassAttendanceActivity;
import com.norvonix.primary.student_attendance.StudentSchoolAttendanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manager's school-wide student attendance, day students and boarders, one class's three tabs and a student's record. */
@RunWith(RobolectricTestRunner.class)
public class SchoolAttendanceTest {

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text equals text exactly, or null if none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** Taps the nearest ancestor of the text that listens for taps. */
    static void tap(View root, String text) {
        // The text view itself may not handle taps, so the loop climbs to the nearest ancestor
        // with a click listener; the text must exist under root, since v is used without a null
        // check.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void managerOpensSchoolThenClassThenStudent() throws InterruptedException {
        AppTestSupport.backend();
        MainActivity main = AppTestSupport.signIn("13800000001", "Abc12345");
        // The pattern keeps 07:50:00 as literal text and fills in only today's date, so the sign
        // falls on the day the test runs.
        BackendServer.start().state().table("signs").add(new com.google.gson.JsonParser().parse(
                "{\"student_id\":3003,\"type\":6,\"time\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd 07:50:00").format(new java.util.Date()) + "\"}"));
        // deepCopy keeps 3001's own record unchanged while the copy takes a new id and name.
        com.google.gson.JsonObject other = BackendServer.start().state().find("students", "student_id", 3001).deepCopy();
        other.addProperty("student_id", 3005);
        other.addProperty("student_name", "周小安");
        BackendServer.start().state().table("students").add(other);
        BackendServer.start().state().table("modeless").add(3005); // neither day student nor boarder
        Ui.tap(AppTestSupport.showTab(main, MainClassSpaceFragment.class), "tSchoolAttendance");
        StudentSchoolAttendanceActivity school = AppTestSupport.follow(main, StudentSchoolAttendanceActivity.class);
        View page = school.findViewById(R.id.viewPager);
        AppTestSupport.waitUntil("day students", () -> find(page, "一年级") != null);
        // The day-student page reports 3 students in total and 1 normal.
        assertEquals("总人数:3", ((TextView) page.findViewById(R.id.textView_allCount)).getText().toString());
        assertEquals("正常:1", ((TextView) page.findViewById(R.id.textView_normalCount)).getText().toString());
        // Classes appear only after their grade is tapped, so the test waits for the class name
        // before tapping it.
        tap(page, "一年级");
        AppTestSupport.waitUntil("classes", () -> find(page, "一年级一班") != null);
        tap(page, "一年级一班");

        StudentClassAttendanceActivity cls = AppTestSupport.follow(school, StudentClassAttendanceActivity.class);
        // The tab group becomes visible only after loading, so the wait checks its visibility
        // before the labels are read.
        AppTestSupport.waitUntil("tabs", () -> cls.findViewById(R.id.radioGroup).getVisibility() == View.VISIBLE);
        assertEquals("走读", ((TextView) cls.findViewById(R.id.radioButton_left)).getText().toString());
        assertEquals("住校", ((TextView) cls.findViewById(R.id.radioButton_center)).getText().toString());
        assertEquals("其他", ((TextView) cls.findViewById(R.id.radioButton_right)).getText().toString());
        AppTestSupport.settle();
        Thread.sleep(500); // the next tap comes after the app's 500 ms double-tap guard (Util.isFastDoubleClick, wall clock)
        // The list of groups is two parents above the label text; its first row's grid holds the
        // student cells.
        ListView groups = (ListView) find(cls.findViewById(R.id.viewPager), "未刷卡").getParent().getParent();
        View row = groups.getAdapter().getView(0, null, groups);
        GridView cells = row.findViewById(R.id.gridView);
        // Tapping the first cell opens student 3001's record page with type=1.
        cells.getAdapter().getView(0, null, cells).performClick();
        AttendanceWebViewActivity record = AppTestSupport.follow(cls, AttendanceWebViewActivity.class);
        assertEquals(BackendServer.start().state().url() + "phone/get_attendance_list?id=3001&type=1&previewTag=1",
                ((com.tencent.smtt.sdk.WebView) record.findViewById(R.id.webView1)).getUrl());

        // The third tab selects page 2, which lists student 3005.
        cls.findViewById(R.id.radioButton_right).performClick();
        View pages = cls.findViewById(R.id.viewPager);
        AppTestSupport.waitUntil("others tab", () -> find(pages, "周小安") != null);
        assertEquals(2, ((ViewPager) pages).getCurrentItem());

        // The school screen's right tab selects page 1, whose fragment is taken as index 1 of the
        // fragment manager's list.
        school.findViewById(R.id.radioButton_right).performClick();
        assertEquals(1, ((ViewPager) page).getCurrentItem());
        View boarders = school.getSupportFragmentManager().getFragments().get(1).getView();
        AppTestSupport.waitUntil("boarders", () -> find(boarders, "一年级") != null);
        // That page reports 1 student and hides the normal count.
        assertEquals("总人数:1", ((TextView) boarders.findViewById(R.id.textView_allCount)).getText().toString());
        assertEquals(View.GONE, boarders.findViewById(R.id.textView_normalCount).getVisibility());
    }
}
