/*
 * Robolectric tests that drive notice publishing from the notice list, through the publish form
 * and the recipient picker, and back to the list. The helpers run in a fixed order: openPublish
 * opens the form, openPicker opens the picker on a given tab, check ticks a row found by its
 * visible text, and confirm finishes the picker and delivers its result by hand through
 * receiveResult. The first test also answers the photo picker with a temp copy of the app icon,
 * then reads the stored notice from backend state. The second collects names from the teacher,
 * group and student tabs, where the student tab goes through a further class chooser.
 */
package com.norvonix.primary.notices;

import static com.norvonix.primary.notices.NoticesTest.list;
import static com.norvonix.primary.notices.NoticesTest.openNotices;
import static com.norvonix.primary.notices.NoticesTest.state;
import static com.norvonix.primary.notices.NoticesTest.title;
import static com.norvonix.primary.notices.NoticesTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.notice.AnnounceBaseFragment;
import com.norvonix.primary.notice.AnnounceSelectClassActivity;
import com.norvonix.primary.notice.ListAnnounceActivity;
import com.norvonix.primary.notice.NewAnnounceActivity;
import com.norvonix.primary.notice.NewAnnounceSelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher picks recipients and publishes a notice with a picture. */
@RunWith(RobolectricTestRunner.class)
public class PublishNoticeTest {

    static NewAnnounceActivity openPublish(ListAnnounceActivity screen) {
        // The header button is tapped only after the list has reached one row, so the first test
        // can later expect two rows once the new notice is added.
        waitRows(list(screen), 1);
        AppTestSupport.click(screen, R.id.public_head_in);
        return AppTestSupport.follow(screen, NewAnnounceActivity.class);
    }

    static NewAnnounceSelectActivity openPicker(NewAnnounceActivity publish, int tab) {
        // Tapping the recipients field opens the picker. Going by the tests below, tab 0 holds
        // teachers, 1 classes, 2 groups and 3 students.
        AppTestSupport.click(publish, R.id.pubinfo_name_value);
        NewAnnounceSelectActivity select = AppTestSupport.follow(publish, NewAnnounceSelectActivity.class);
        ((ViewPager) select.findViewById(R.id.new_announce_viewPager)).setCurrentItem(tab);
        // Settling lets the chosen page be drawn before any row is searched for by its text.
        AppTestSupport.settle();
        return select;
    }

    /** The view showing this text inside root, or null. */
    static View find(View root, String text) {
        // A depth-first search that returns the first match in child order. isShown is false for a
        // view that is hidden itself or has a hidden ancestor, so a hidden copy of the same label
        // does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void check(Activity a, String row) {
        // The checkbox is looked up in the label's parent, so it must sit in the same row layout
        // as the label.
        AppTestSupport.waitUntil(row + " shown", () -> find(a.getWindow().getDecorView(), row) != null);
        ((View) find(a.getWindow().getDecorView(), row).getParent()).findViewById(R.id.item_announce_checkBox).performClick();
    }

    /** Confirms the picker and hands its result back to the screen that opened it. */
    static void confirm(Activity select, Activity opener) {
        AppTestSupport.click(select, R.id.public_head_in);
        // Waiting for the picker to finish means its result intent has been set before it is read.
        AppTestSupport.waitUntil("picker closed", select::isFinishing);
        // receiveResult matches the request by the intent the opener started, which is the
        // picker's own getIntent(); the result intent carries the selection into the opener's
        // onActivityResult.
        shadowOf(opener).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    static String names(NewAnnounceActivity publish) {
        // The recipients field shows the chosen names joined by commas, and this is how each
        // selection is read back.
        return ((TextView) publish.findViewById(R.id.pubinfo_name_value)).getText().toString();
    }

    @Test
    public void teacherPublishesANoticeWithAPictureToClasses() throws Exception {
        ListAnnounceActivity screen = openNotices("13800000002");
        NewAnnounceActivity publish = openPublish(screen);
        AppTestSupport.type(publish, R.id.pubinfo_title_value, "运动会通知");
        // With a title but no recipients, publishing is refused with a toast.
        AppTestSupport.click(publish, R.id.public_head_in);
        assertEquals("请选择通知对象", AppTestSupport.lastToast());

        NewAnnounceSelectActivity select = openPicker(publish, 1);
        check(select, "全部班级");
        confirm(select, publish);
        // Select-all on the class tab expands to both classes, in this order.
        assertEquals("一年级一班,一年级二班", names(publish));

        AppTestSupport.type(publish, R.id.pubinfo_title_value, "");
        // Now that recipients are set, an empty title gets the title_null message instead.
        AppTestSupport.click(publish, R.id.public_head_in);
        assertEquals(publish.getString(R.string.title_null), AppTestSupport.lastToast());

        File picture = File.createTempFile("notice", ".png");
        // The picture is a real image file copied into a temp file. The relative source path only
        // resolves when the test runs from the module directory.
        Files.copy(Paths.get("src/main/res/drawable/icon.png"), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        publish.choosePhoto();
        // choosePhoto starts the photo picker for result, and the test answers that request
        // directly with one path under PhotoPicker's selected-photos key.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture.getPath());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
        AppTestSupport.type(publish, R.id.pubinfo_title_value, "运动会通知");
        AppTestSupport.type(publish, R.id.pubinfo_content_value, "下周三举行运动会。");
        AppTestSupport.click(publish, R.id.public_head_in);
        // The form finishes once publishing succeeds. The stored record then holds both class ids
        // as relation_ids and exactly one picture URL.
        AppTestSupport.waitUntil("published", publish::isFinishing);
        JsonObject sent = state().find("notices", "title", "运动会通知");
        assertEquals("[2001,2002]", sent.get("relation_ids").toString());
        assertEquals(1, sent.getAsJsonArray("picture_urls").size());

        // After RESULT_OK reaches the list, it shows two rows, and the new notice is first.
        shadowOf(screen).receiveResult(publish.getIntent(), Activity.RESULT_OK, new Intent());
        waitRows(list(screen), 2);
        assertEquals("运动会通知", title(list(screen), 0));
    }

    @Test
    public void recipientsComeFromTeacherGroupAndStudentTabs() {
        NewAnnounceActivity publish = openPublish(openNotices("13800000002"));
        NewAnnounceSelectActivity teachers = openPicker(publish, 0);
        // The teacher rows load asynchronously, so select-all is clicked only once the list has
        // rows.
        AppTestSupport.waitUntil("teachers", () -> ((ListView) teachers.findViewById(R.id.item_announce_listView)).getCount() > 0);
        teachers.findViewById(R.id.item_announce_layout_seleceAll).performClick();
        confirm(teachers, publish);
        assertEquals("王校长,张老师", names(publish));

        NewAnnounceSelectActivity select = openPicker(publish, 2);
        check(select, "全部分组");
        confirm(select, publish);
        // Group order is not fixed, so either order is accepted, and the actual text becomes the
        // failure message.
        assertTrue(names(publish), names(publish).matches("(数学组,合唱队|合唱队,数学组)"));

        NewAnnounceSelectActivity students = openPicker(publish, 3);
        View tab = null;
        // The student page is found by its fragment's TYPE_STUDENT argument rather than by pager
        // position. If several fragments match, the last one wins.
        for (Fragment f : students.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getSerializable("type") == AnnounceBaseFragment.Type.TYPE_STUDENT) tab = f.getView();
        // On the student page, select-all opens a class chooser rather than selecting rows.
        tab.findViewById(R.id.item_announce_layout_seleceAll).performClick();
        AnnounceSelectClassActivity classes = AppTestSupport.follow(students, AnnounceSelectClassActivity.class);
        View decor = classes.getWindow().getDecorView();
        // The grade row may first be hidden under the all-classes row, whose parent is then
        // clicked. After that the grade row is clicked so that the class row appears.
        if (find(decor, "一年级") == null) ((View) find(decor, "全部班级").getParent()).performClick();
        ((View) find(decor, "一年级").getParent()).performClick();
        check(classes, "一年级二班");
        // The class pick goes back to the student picker, not to the form, and the picker then
        // lists that class's single student.
        confirm(classes, students);
        ListView rows = tab.findViewById(R.id.item_announce_listView);
        AppTestSupport.waitUntil("students of the class", () -> rows.getCount() == 1);
        // Clicking the only row selects that student, and confirming hands the student back to the
        // form.
        rows.performItemClick(null, 0, 0);
        confirm(students, publish);
        assertEquals("刘小刚", names(publish));
    }
}
