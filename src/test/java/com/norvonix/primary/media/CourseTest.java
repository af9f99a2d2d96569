/*
 * Tests the timetable module on the class tab. module signs in, runs a seed, and taps a grid cell
 * by its display name; current opens the timetable and waits until a table has loaded. One test
 * reads the current table by day and opens an earlier picture table from history. The other two
 * publish a new week, one as a picture and one as lessons per day, using the picker helpers and
 * handing results back to the waiting activity by hand. Success is checked in the backend's
 * courses table and in the refreshed title.
 */
package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.activity.NewCourseActivity;
import com.norvonix.primary.activity.NewSubCourseActivity;
import com.norvonix.primary.course.DetailCourseActivity;
import com.norvonix.primary.course.ListCourseActivity;
import com.norvonix.primary.course.NewCoursePicActivity;
import com.norvonix.primary.model.MainButtonEntity;

import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /** Signs in, lets seed edit the backend, and taps the class tab's module with that name. */
    static Activity module(String account, String name, Class<? extends Activity> screen, Runnable seed) {
        // Unlike Screens.open, the seed runs after sign-in and before the tab is shown, so its
        // changes land before the module's first load.
        MainActivity main = signIn(account, "Abc12345");
        seed.run();
        // showTab brings up the class-space fragment, whose module grid is searched by display
        // name instead of by tag.
        GridView grid = showTab(main, MainClassSpaceFragment.class).getView().findViewById(R.id.mana_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return follow(main, screen);
            }
        }
        // A missing module fails with its name instead of returning null.
        throw new AssertionError("no module " + name);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.cook_title)).getText().toString();
    }

    private static DetailCourseActivity current(String account) {
        DetailCourseActivity detail = (DetailCourseActivity) module(account, "课程表", DetailCourseActivity.class, () -> { });
        // The title shows a placeholder until a table has loaded, so waiting for any other title
        // means loading is done.
        waitUntil("course", () -> !title(detail).equals("暂无课程表"));
        return detail;
    }

    @Test
    public void showsTheCurrentTableByDayAndAnEarlierPictureTableFromHistory() {
        DetailCourseActivity detail = current("13900000004");
        assertEquals("2024-10-14--2024-10-18课程表", title(detail));
        TabLayout tabs = detail.findViewById(R.id.course_tabLayout);
        // The current table is expected to have two day tabs, the first for Monday.
        assertEquals(2, tabs.getTabCount());
        assertEquals("星期一", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.course_tv_tab)).getText().toString());
        // Idles so the ViewPager builds its pages before their text is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(detail.findViewById(R.id.course_viewPager), "语文"));
        // The publish button is hidden for the parent account; the teacher tests click it.
        assertEquals(View.GONE, detail.findViewById(R.id.detail_program_fab).getVisibility());

        click(detail, R.id.public_head_in);
        ListCourseActivity history = follow(detail, ListCourseActivity.class);
        ListView rows = history.findViewById(R.id.cook_dynamic_list);
        assertEquals(2, rows.getCount());
        // The history lists two tables, and row 1 is the earlier one.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        DetailCourseActivity earlier = follow(history, DetailCourseActivity.class);
        assertEquals("2024-10-07--2024-10-11课程表", title(earlier));
        // A picture table hides the day pager and shows an image, which opens the pager screen
        // with its one URL.
        assertEquals(View.GONE, earlier.findViewById(R.id.course_viewPager).getVisibility());
        click(earlier, R.id.imageview_pic);
        ImagePagerActivity pager = follow(earlier, ImagePagerActivity.class);
        assertEquals(Arrays.asList(st().url() + "files/b/course_week41.jpg"), pager.getIntent().getStringArrayListExtra("images"));
    }

    private static void date(Activity a, int id, int year, int month, int day) {
        click(a, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are given 1-based here and converted to the picker's 0-based month.
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date-set callback has filled the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTeacherPublishesAPictureTableAndTheCourseScreenShowsIt() throws Exception {
        DetailCourseActivity detail = current("13800000002");
        detail.findViewById(R.id.detail_program_fab).performClick();
        // The publish button offers a choice dialog; this option leads to the picture form.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送图片").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewCoursePicActivity screen = follow(detail, NewCoursePicActivity.class);
        date(screen, R.id.select_date1, 2024, 10, 28);
        date(screen, R.id.select_date2, 2024, 11, 1);
        click(screen, R.id.public_head_in);
        // Submitting without a picture only raises a toast.
        assertEquals("请上传您的课表", lastToast());
        click(screen, R.id.imageview_add);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // answer returns the picker result for the started intent with one local file path.
        answer(screen, picker, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS,
                new ArrayList<>(Arrays.asList(file("table.png").getPath()))));
        click(screen, R.id.public_head_in);
        waitUntil("published", screen::isFinishing);
        assertEquals("提交成功", lastToast());
        // The detail screen reloads only when given a result, which the test hands to it by hand.
        shadowOf(detail).receiveResult(new Intent(detail, NewCoursePicActivity.class), Activity.RESULT_OK, null);
        waitUntil("new table", () -> title(detail).equals("2024-10-28--2024-11-01课程表"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageview_pic).getVisibility());
        JsonArray courses = st().table("courses");
        // The new course row is the last one, and its picture URL must point into the backend's
        // uploaded files.
        assertTrue(courses.get(courses.size() - 1).getAsJsonObject().get("pic_url").getAsString().startsWith(st().url() + "files/b/"));
    }

    private static void time(Activity a, int id, int hour, int minute) {
        click(a, id);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a lesson from 8:00 to 8:40 on the day whose button is tapped, then passes the sub
     * screen's result intent back to the plan.
     */
    private static void lesson(NewCourseActivity plan, int dayButton, String content) {
        click(plan, dayButton);
        NewSubCourseActivity sub = follow(plan, NewSubCourseActivity.class);
        time(sub, R.id.begin_time_value, 8, 0);
        time(sub, R.id.end_time_value, 8, 40);
        type(sub, R.id.courese_content, content);
        click(sub, R.id.publish_courese);
        // Publishing a lesson finishes the sub screen at once, with no network wait.
        assertTrue(sub.isFinishing());
        shadowOf(plan).receiveResult(sub.getIntent(), Activity.RESULT_OK, shadowOf(sub).getResultIntent());
    }

    @Test
    public void aTeacherPublishesAWeeklyPlanAndAServerRefusalIsReported() {
        DetailCourseActivity detail = current("13800000002");
        detail.findViewById(R.id.detail_program_fab).performClick();
        // This option of the same choice dialog leads to the text plan instead.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文字编辑").performClick();
        NewCourseActivity plan = follow(detail, NewCourseActivity.class);
        date(plan, R.id.datePicker1, 2024, 10, 28);
        date(plan, R.id.datePicker2, 2024, 11, 1);
        click(plan, R.id.public_head_in);
        // Submitting with no lessons only raises a toast.
        assertEquals("请填写课程内容", lastToast());
        lesson(plan, R.id.imageView1, "美术");
        lesson(plan, R.id.imageView3, "体育");
        lesson(plan, R.id.imageView2, "音乐");
        ListView tuesday = plan.findViewById(R.id.listview2);
        // The second day button's lesson lands in listview2. Tapping its image asks for
        // confirmation, and confirming removes it.
        tuesday.getAdapter().getView(0, null, tuesday).findViewById(R.id.course_image).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tuesday.getAdapter().getCount());

        // Setting the account's first type to 3 makes the backend refuse the publish; the screen
        // reports net_error and stays open.
        st().account("13800000002").getAsJsonArray("account_types").set(0, new JsonPrimitive(3));
        click(plan, R.id.public_head_in);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("refused", () -> plan.getString(R.string.net_error).equals(lastToast()));
        assertFalse(plan.isFinishing());

        // Setting the type back to 2 lets the same plan publish.
        st().account("13800000002").getAsJsonArray("account_types").set(0, new JsonPrimitive(2));
        click(plan, R.id.public_head_in);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("published", plan::isFinishing);
        assertEquals("发布成功", lastToast());
        shadowOf(detail).receiveResult(new Intent(detail, NewCourseActivity.class), Activity.RESULT_OK, null);
        waitUntil("new table", () -> title(detail).equals("2024-10-28--2024-11-01课程表"));
        TabLayout tabs = detail.findViewById(R.id.course_tabLayout);
        // Two day tabs remain, one for each lesson left after the second day's lesson was removed.
        assertEquals(2, tabs.getTabCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(detail.findViewById(R.id.course_viewPager), "美术"));
    }
}
