/*
 * A Robolectric test of the class usage report. It opens the report from a teacher account after
 * giving the parent account a last_login entry, so one of the class's two students counts as using
 * the app, then invites the other student's parents and checks the backend record.
 */
package com.norvonix.primary.mailbox;

import static com.norvonix.primary.mailbox.Screens.open;
import static com.norvonix.primary.mailbox.Screens.row;
import static com.norvonix.primary.mailbox.Screens.state;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ListClassUsageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher sees the class's app usage and invites the parents of a student who does not use it. */
@RunWith(RobolectricTestRunner.class)
public class ClassUsageTest {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSeesUsageAndInvitesParents() {
        // The lambda edits backend state before the screen opens, so the report shows 1 of 2
        // students used, or 50%.
        ListClassUsageActivity usage = open("13800000002", "tNavClass", "tUsedReport", ListClassUsageActivity.class,
                s -> s.account("13900000004").add("last_login", new JsonObject()));
        ListView list = usage.findViewById(R.id.listview_tc_fragment);
        AppTestSupport.waitUntil("usage rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("使用率:50%", text(usage.getWindow().getDecorView(), R.id.used_pct));
        assertEquals("已使用:1", text(usage.getWindow().getDecorView(), R.id.used_number));
        // Row 1 is the student counted as used, so the unused student is expected at row 0.
        assertEquals("已使用", text(row(list, 1), R.id.student_state));
        View unused = row(list, 0);
        assertEquals("张小丽", text(unused, R.id.student_name));
        assertEquals("未使用", text(unused, R.id.student_state));

        unused.findViewById(R.id.invite_button).performClick();
        // The invite completes asynchronously; the button text changing is the signal that it
        // finished.
        AppTestSupport.waitUntil("invited", () -> text(unused, R.id.invite_button).equals("已邀请"));
        assertEquals("已向家长发短信邀请", AppTestSupport.lastToast());
        // The invite is recorded on student 3004 as an invited value of 102.
        assertEquals(102, state().find("students", "student_id", 3004).get("invited").getAsLong());
        // A new view of row 0 is built so the state text reflects the invitation.
        assertEquals("已邀请", text(row(list, 0), R.id.student_state));
    }
}
