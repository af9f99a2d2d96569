/*
 * Robolectric tests that sign in with different accounts, tap main-screen modules and check which
 * attendance page address each web view loads, including the month page reached from the header
 * button. manualSign and todayAndMonth wrap the tab, tap and follow steps that the tests repeat,
 * and url reads the loaded address straight from the web view. The manual sign-in test also checks
 * the backend's signs table and that a signed student leaves the grid. The bridge test calls the
 * page's JavaScript interface and waits for the callback that loads into the same view.
 */
package com.norvonix.primary.leave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ListContactStinglPearent;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.activity.StudentOrTeacherAttendanceActivity;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.server.BackendServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Attendance web pages (class, student, school, teacher) with their bridge and parents list; manual sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Reads the address last loaded into the activity's webView1; every URL assertion in these
     * tests compares against it.
     */
    static String url(AttendanceWebViewActivity a) {
        return ((WebView) a.findViewById(R.id.webView1)).getUrl();
    }

    static StudentOrTeacherAttendanceActivity manualSign(MainActivity main) {
        // Taps the module tagged tManualSign on the class-space tab and follows the activity it
        // starts; settle runs before returning so callers count the grid only after it has been
        // filled.
        Ui.tap(AppTestSupport.showTab(main, MainClassSpaceFragment.class), "tManualSign");
        StudentOrTeacherAttendanceActivity a = AppTestSupport.follow(main, StudentOrTeacherAttendanceActivity.class);
        AppTestSupport.settle();
        return a;
    }

    @Test
    public void teacherSignsInChosenStudentsByHand() {
        AppTestSupport.backend();
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        StudentOrTeacherAttendanceActivity a = manualSign(main);
        GridView grid = a.findViewById(R.id.grid_view);
        // Two students wait for manual sign-in; ticking the second (index 1) and signing must
        // write student 3004 as the first sign record, and reopening then leaves 2 − 1 = 1.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(1).findViewById(R.id.item_photo_checkbox).performClick();
        AppTestSupport.click(a, R.id.stu_tea_attendance_btn_sign);
        // The sign request completes asynchronously, so the test polls for the success toast
        // instead of asserting at once.
        AppTestSupport.waitUntil("signed", () -> "签到成功!".equals(AppTestSupport.lastToast()));
        assertEquals(3004, BackendServer.start().state().table("signs").get(0).getAsJsonObject().get("student_id").getAsLong());
        // manualSign is called again from the main screen so the grid is rebuilt from fresh server
        // data rather than reusing the old screen.
        grid = manualSign(main).findViewById(R.id.grid_view);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void teacherOpensClassAndStudentPagesAndCallsAParent() {
        AppTestSupport.backend();
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        Ui.tap(AppTestSupport.showTab(main, MainClassSpaceFragment.class), "tClassAttendance");
        AttendanceWebViewActivity today = AppTestSupport.follow(main, AttendanceWebViewActivity.class);
        String base = BackendServer.start().state().url();
        // The class page carries classId 2001; the header button then opens the month page for the
        // same id with type=2.
        assertEquals(base + "module/todayAtendance/get_class_attendance.html?classId=2001&previewTag=1", url(today));
        AppTestSupport.click(today, R.id.public_head_in);
        assertEquals(base + "phone/get_attendance_month?id=2001&type=2&previewTag=1",
                url(AppTestSupport.follow(today, AttendanceWebViewActivity.class)));

        GridView grid = manualSign(main).findViewById(R.id.grid_view);
        // Tapping the first grid cell opens that student's record; the grid's context is the
        // activity that hosts it, so it is cast and used to follow the next activity.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AttendanceWebViewActivity student = AppTestSupport.follow((android.app.Activity) grid.getContext(), AttendanceWebViewActivity.class);
        // The student record uses id 3001 with type=1.
        assertEquals(base + "phone/get_attendance_list?id=3001&type=1&previewTag=1", url(student));
        AppTestSupport.click(student, R.id.public_head_in);
        // On the student page the header button opens the list of that student's parents.
        ListContactStinglPearent parents = AppTestSupport.follow(student, ListContactStinglPearent.class);
        ListView list = parents.findViewById(R.id.listview);
        // The parents list loads asynchronously, so the wait requires both an adapter and exactly
        // one row.
        AppTestSupport.waitUntil("parents", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a new row; tapping its phone text must start
        // an intent whose data is a tel: URI.
        list.getAdapter().getView(0, null, list).findViewById(R.id.phone_txt).performClick();
        Intent call = shadowOf(parents).getNextStartedActivity();
        assertEquals("tel:13900000004", call.getDataString());
    }

    /** The page a personal-tab module opens for today, then the one its history button opens. */
    static String[] todayAndMonth(MainActivity main, String identify) {
        Ui.tap(AppTestSupport.showTab(main, com.norvonix.primary.activity.MainPersonalFragment.class), identify);
        AttendanceWebViewActivity today = AppTestSupport.follow(main, AttendanceWebViewActivity.class);
        AppTestSupport.click(today, R.id.public_head_in);
        // Array elements are evaluated left to right, so today's address is read before the month
        // activity is followed.
        return new String[]{url(today), url(AppTestSupport.follow(today, AttendanceWebViewActivity.class))};
    }

    @Test
    public void managerOpensSchoolSchoolTeachersAndOwnPages() {
        MainActivity main = AppTestSupport.signIn("13800000001", "Abc12345");
        String base = BackendServer.start().state().url();
        // For the manager, the student and teacher absence pages use school 1001 with month types
        // 3 and 5, while the manager's own record uses id 101 with types 0 and 1.
        assertArrayEquals(new String[]{base + "master/phone/get_class_attendance?school_id=1001&previewTag=1",
                base + "phone/get_attendance_month?id=1001&type=3&previewTag=1"}, todayAndMonth(main, "tStudentAbsence"));
        assertArrayEquals(new String[]{base + "module/todayAtendance/get_teacher_attendance.html?schoolId=1001&previewTag=1",
                base + "phone/get_attendance_month?id=1001&type=5&previewTag=1"}, todayAndMonth(main, "tTeacherAbsence"));
        assertArrayEquals(new String[]{base + "phone/get_attendance_list?id=101&type=0&previewTag=1",
                base + "phone/get_attendance_month?id=101&type=1&previewTag=1"}, todayAndMonth(main, "tMyAttendance"));
    }

    @Test
    public void bridgeAnswersThePageWithTheSession() {
        AppTestSupport.backend();
        MainActivity main = AppTestSupport.signIn("13900000004", "Abc12345");
        Ui.tap(AppTestSupport.showTab(main, com.norvonix.primary.activity.MainPersonalFragment.class), "sMyAttendance");
        AttendanceWebViewActivity page = AppTestSupport.follow(main, AttendanceWebViewActivity.class);
        // The address is passed as the failure message so a mismatch shows what actually loaded.
        assertTrue(url(page), url(page).endsWith("phone/get_attendance_list?id=3001&type=1&previewTag=1"));
        WebView web = page.findViewById(R.id.webView1);
        // getView() of the X5 WebView is cast to the platform WebView, whose shadow returns the
        // object registered under the name adwebkit.
        Object bridge = shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("adwebkit");
        ((com.norvonix.primary.attendance.AttendanceJSInterface) bridge).call("{\"method\":\"getAppSessionInfo\"}");
        // The answer to the getAppSessionInfo request is loaded as a javascript:callback( URL, so
        // the test polls getUrl until it changes.
        AppTestSupport.waitUntil("answered", () -> web.getUrl().startsWith("javascript:callback("));
        // The callback payload must carry both the student's name and the class name.
        assertTrue(web.getUrl(), web.getUrl().contains("陈小明") && web.getUrl().contains("一年级一班"));
    }
}
