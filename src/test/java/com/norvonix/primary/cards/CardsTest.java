/*
 * Covers the attendance-card screens for a parent and a teacher, reached through the personal
 * tab's module grid after a sign-in from the app's start. Every step goes through the views (list
 * rows, a confirm dialog, form fields). Each step then checks both the screen and the backend
 * replacement's cards table, waiting where replies arrive through the main looper. CardReaderTest
 * reuses open to reach its own screen.
 */
package com.norvonix.primary.cards;

import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.lastToast;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainPersonalFragment;
import com.norvonix.primary.card.ListCardActivity;
import com.norvonix.primary.card.NewCardActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Attendance cards listed, reported lost or found, bound and renamed. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /** Signs in, taps the personal tab's module and builds the screen it starts. */
    static <T extends Activity> T open(String account, String identify, Class<T> screen) {
        AppTestSupport.backend();
        MainActivity main = AppTestSupport.signIn(account, "Abc12345");
        // The grid gets its adapter only after the tab's data arrives, which the next line waits
        // for.
        GridView grid = AppTestSupport.showTab(main, MainPersonalFragment.class).getView().findViewById(R.id.mana_gridView);
        waitUntil("module grid", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Modules are matched by tag. A blank cell's null tag just fails the equals check.
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                // The click goes through the grid's item listener, which starts the module's
                // screen from the main activity. That is why follow watches main.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return follow(main, screen);
            }
        }
        throw new AssertionError("no module " + identify);
    }

    static View row(ListView list, int pos) {
        // Asks the adapter for a new row view on each call, so the row always reflects the
        // adapter's current data.
        return list.getAdapter().getView(pos, null, list);
    }

    static JsonObject card(String number) {
        return BackendServer.start().state().find("cards", "card_number", number);
    }

    static ListView rows(Activity a, int count) {
        ListView list = a.findViewById(R.id.teacher_xlist);
        // The count also waits for a reload. After the bind below, it must grow from 1 to 2.
        waitUntil(count + " cards", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void parentReportsTheChildsCardLostThenFound() {
        ListCardActivity screen = open("13900000004", "sAttendanceCard", ListCardActivity.class);
        ListView list = rows(screen, 1);
        assertEquals("小明的卡", ((TextView) row(list, 0).findViewById(R.id.card_name)).getText());
        // Two rounds: the first confirmed tap should leave card_state 2 in the backend, the second
        // card_state 1, matching lost and then found.
        for (int state : new int[]{2, 1}) {
            row(list, 0).findViewById(R.id.card_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the row's button image has switched: disagree after state 2, agree after
            // state 1, checked by the resource it was created from.
            waitUntil("row redrawn", () -> list.getAdapter().getCount() == 1 && shadowOf(((ImageView) row(list, 0).findViewById(R.id.card_button)).getDrawable())
                    .getCreatedFromResId() == (state == 2 ? R.drawable.disagree : R.drawable.agree));
            assertEquals("设置成功", lastToast());
            assertEquals(state, card("1000000001").get("card_state").getAsInt());
        }
    }

    @Test
    public void teacherBindsANewCardAndRenamesIt() {
        ListCardActivity screen = open("13800000002", "tTeaCardAttendance", ListCardActivity.class);
        rows(screen, 1);
        AppTestSupport.click(screen, R.id.public_head_in);
        NewCardActivity add = follow(screen, NewCardActivity.class);
        AppTestSupport.type(add, R.id.card_name, "新卡");
        // Three numbers in order: one the backend doesn't have, one already bound, one free. Each
        // must show its own toast before the next is tried.
        String[][] tries = {{"9999", "卡号不存在"}, {"1000000001", "该卡已被绑定"}, {"1000000003", "绑定成功"}};
        for (String[] t : tries) {
            AppTestSupport.type(add, R.id.card_number, t[0]);
            AppTestSupport.click(add, R.id.submit);
            waitUntil(t[1], () -> t[1].equals(lastToast()));
        }
        // RESULT_OK is set on the add screen once the free number has been bound.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(102, card("1000000003").get("relation_id").getAsLong());
        // Robolectric doesn't return results by itself. Feeding RESULT_OK back to the list screen
        // is what makes it reload with two rows.
        shadowOf(screen).receiveResult(add.getIntent(), Activity.RESULT_OK, new Intent());
        ListView list = rows(screen, 2);

        // The new card is the second row. Its edit button opens the same form, with the card
        // number filled in.
        row(list, 1).findViewById(R.id.edit_btn).performClick();
        NewCardActivity edit = follow(screen, NewCardActivity.class);
        assertEquals("1000000003", ((TextView) edit.findViewById(R.id.card_number)).getText().toString());
        AppTestSupport.type(edit, R.id.card_name, "门卡");
        AppTestSupport.click(edit, R.id.submit);
        waitUntil("renamed", () -> "门卡".equals(card("1000000003").get("card_name").getAsString()));
        // The edit form finishes by itself after a successful rename.
        waitUntil("edit closes", edit::isFinishing);
    }
}
