/*
 * Checks that each entry of the publish dialog, opened from the class tab's floating button by a
 * teacher, closes the dialog and starts its own screen. The entries are checked in the order the
 * dialog lists them.
 */
package com.norvonix.primary.classspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.view.PublishDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PublishMenuTest {

    @Test
    public void teacherOpensEachPublishingScreen() {
        ClassTab tab = ClassTab.open("13800000002", "tNavClass");
        String[] names = {"课程表", "作业", "班级空间", "学生点评", "学生作品"};
        String[] screens = {"activity.NewCourseActivity", "activity.NewHomeWorkActivity", "activity.RecordActivity",
                "student_comments.NewPointActivity", "activity.NewBabyWorksActivity"};
        // Each pass reopens the dialog because picking an item closes it. Index i selects both the
        // expected label and the expected screen, so the two arrays must stay in the same order as
        // the grid.
        for (int i = 0; i < names.length; i++) {
            tab.view.findViewById(R.id.record_choose_fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            GridView grid = dialog.findViewById(R.id.publish_grid);
            assertEquals(names.length, grid.getAdapter().getCount());
            assertEquals(names[i], ((PublishDialog.PublishButtonEntity) grid.getAdapter().getItem(i)).name);
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertFalse(dialog.isShowing());
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // screen its own click started.
            Intent started = shadowOf(tab.main).getNextStartedActivity();
            assertEquals("com.norvonix.primary." + screens[i], started.getComponent().getClassName());
            // The third entry must also tell RecordActivity to open in the class-space publish
            // type, carried as a serializable businesstype extra.
            if (i == 2) {
                assertEquals(RecordActivity.PublishType.CLASS_SPACE, started.getSerializableExtra("businesstype"));
            }
            // Only the fifth entry is checked for the isFromTeacherMe flag, which must be present
            // and true.
            if (i == 4) {
                assertTrue(started.getBooleanExtra("isFromTeacherMe", false));
            }
        }
    }
}
