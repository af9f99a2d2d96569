/*
 * Tests the homework evaluation screens opened from the class tab's module grid. It covers a staff
 * member's student list, a student's personal page, opening an item and its cover, category
 * filtering, and comments with replies and deletion. module signs in and waits for the grid to
 * hold the module tagged identify. It then clears screens the main screen started itself, taps the
 * module and follows to the expected screen. The other helpers lay out list rows and find views
 * inside them, and the tests read and edit the backend's catcontents table directly.
 */
package com.norvonix.primary.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.activity.WebViewActivity;
import com.norvonix.primary.homework_evaluation.HomeworkEvaluationListActivity;
import com.norvonix.primary.homework_evaluation.HomeworkEvaluationPersonalActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.server.BackendServer;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.norvonix.primary.homework_evaluation.HomeworkSelectTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /** Signs in and taps the class tab's module {@code identify}; returns the screen it opened. */
    static <T extends Activity> T module(String account, String identify, Class<T> screen) {
        // The no-op Runnable makes this form the four-argument one with nothing changed on the
        // backend.
        return module(account, identify, screen, () -> { });
    }

    /** As above, running {@code before} on the backend's state after the sign-in. */
    static <T extends Activity> T module(String account, String identify, Class<T> screen, Runnable before) {
        MainActivity main = AppTestSupport.signIn(account, "Abc12345");
        // before runs after sign-in and before the tab is shown, so the screens opened later see
        // any change it makes to backend state.
        before.run();
        MainClassSpaceFragment tab = AppTestSupport.showTab(main, MainClassSpaceFragment.class);
        GridView grid = tab.getView().findViewById(R.id.mana_gridView);
        // The grid fills asynchronously, so the test polls; find returns -1 while there is no
        // adapter or no matching tag.
        AppTestSupport.waitUntil("modules", () -> find(grid, identify) >= 0);
        // Draining the queue leaves the module's own screen as the next started activity, the one
        // follow will open.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started by itself
        }
        int pos = find(grid, identify);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return AppTestSupport.follow(main, screen);
    }

    private static int find(GridView grid, String identify) {
        // A linear scan by getTAG that returns the first match. A null adapter ends the loop at
        // once and yields -1.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) return i;
        return -1;
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView only creates view holders during layout, so the list is measured and laid
        // out at 480 by 4000 pixels. The tall height keeps the tested positions laid out, so
        // findViewHolderForAdapterPosition finds a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView items(HomeworkEvaluationPersonalActivity page) {
        // The recycler is the first child of the view with that id, not the view itself.
        return (RecyclerView) ((ViewGroup) page.findViewById(R.id.evaluate_personal_recyclerView)).getChildAt(0);
    }

    static HomeworkEvaluationPersonalActivity parentPage() {
        // The student-side module tag opens the personal page directly, with no class list in
        // between.
        HomeworkEvaluationPersonalActivity page = module("13900000004", "sShuangShiHomeworkComment", HomeworkEvaluationPersonalActivity.class);
        AppTestSupport.waitUntil("items", () -> items(page).getAdapter().getItemCount() > 0);
        return page;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherOpensAStudentFromTheClassList() {
        // staffPage makes all the assertions, so this test only has to reach the page with a
        // teacher account.
        staffPage("13800000002");
    }

    @Test
    public void managerDeletesAnotherUsersComment() {
        HomeworkEvaluationPersonalActivity page = staffPage("13800000001");
        // The test polls this array later, so it relies on the array showing the server's
        // deletions.
        JsonArray replies = BackendServer.start().state().table("catcontents").get(0).getAsJsonObject().getAsJsonArray("replies");
        // Sender 102 is asserted first as the owner of the comment the manager then deletes.
        assertEquals(102, replies.get(0).getAsJsonObject().get("sender_id").getAsLong());
        replyList(page).getChildAt(0).performLongClick();
        // The long click opens a confirmation dialog, and its positive button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the stored replies and the on-screen list must become empty.
        AppTestSupport.waitUntil("comment deleted and gone", () -> replies.size() == 0 && replyList(page).getChildCount() == 0);
    }

    /** A staff member's class list, then the first student's personal page. */
    static HomeworkEvaluationPersonalActivity staffPage(String account) {
        HomeworkEvaluationListActivity list = module(account, "tShuangShiHomeworkComment", HomeworkEvaluationListActivity.class);
        RecyclerView students = list.findViewById(R.id.student_recycler);
        // The adapter appears asynchronously; exactly two students are expected in the backend
        // data.
        AppTestSupport.waitUntil("students", () -> students.getAdapter() != null && students.getAdapter().getItemCount() == 2);
        View first = row(students, 0);
        assertEquals("陈小明", text(first, R.id.item_student_name));
        first.performClick();
        // The row's click only records an intent, so the personal page is built from that intent
        // by hand. The page therefore reads the studentId it carries.
        Intent next = shadowOf(list).getNextStartedActivity();
        // The default of 0 makes a missing studentId extra fail the check.
        assertEquals(3001L, next.getLongExtra("studentId", 0));
        HomeworkEvaluationPersonalActivity page = Robolectric.buildActivity(HomeworkEvaluationPersonalActivity.class, next).setup().get();
        AppTestSupport.waitUntil("items", () -> items(page).getAdapter().getItemCount() == 2);
        return page;
    }

    @Test
    public void personalPageOpensAnItemAndItsCover() {
        HomeworkEvaluationPersonalActivity page = parentPage();
        View first = row(items(page), 0);
        assertEquals("古诗朗读", text(first, R.id.item_homework_evaluation_title));
        // Tapping the item body opens WebViewActivity on the item's content page.
        first.findViewById(R.id.homeworkEvaluationView).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("shuangshi/content/5101.html"));
        // The second row's cover image opens a viewer whose images list starts with the cover URL.
        row(items(page), 1).findViewById(R.id.item_homework_evaluation_image).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getStringArrayListExtra("images").get(0).endsWith("ad_sports.jpg"));
    }

    private static View labelled(View root, String text) {
        // A depth-first search that returns the root itself or the first descendant TextView whose
        // text matches exactly, and null when none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = labelled(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void categoriesFilterThePersonalPage() {
        HomeworkEvaluationPersonalActivity page = parentPage();
        AppTestSupport.click(page, R.id.public_head_in);
        HomeworkSelectTypeActivity select = AppTestSupport.follow(page, HomeworkSelectTypeActivity.class);
        // Confirming with no category checked is refused with a toast and leaves the selector
        // open.
        AppTestSupport.click(select, R.id.public_head_in);
        assertEquals("请选择分类", AppTestSupport.lastToast());
        assertFalse(select.isFinishing());
        // The checkbox sits in the label's parent row, not under the label, so the search goes up
        // one level.
        View math = (View) labelled(select.findViewById(R.id.container), "数学").getParent();
        ((CheckBox) math.findViewById(R.id.node_selector)).performClick();
        AppTestSupport.click(select, R.id.public_head_in);
        // a real result is parcelled: hand the page its own copy of the list
        Intent result = new Intent().putExtra("type", new java.util.ArrayList<>((java.util.List<?>) shadowOf(select).getResultIntent().getSerializableExtra("type")));
        // The result is delivered against the request the page started for result, with the
        // selector's own result code.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, shadowOf(select).getResultCode(), result);
        // Filtering to the checked category must leave exactly one item.
        assertEquals(1, items(page).getAdapter().getItemCount());
        assertEquals("口算练习", text(row(items(page), 0), R.id.item_homework_evaluation_title));
    }

    @Test
    public void commentReplyAndDeleteOnlyOwnComment() {
        HomeworkEvaluationPersonalActivity page = parentPage();
        JsonArray replies = BackendServer.start().state().table("catcontents").get(0).getAsJsonObject().getAsJsonArray("replies");
        // A new top-level comment, sent with nothing selected, is stored as the second reply with
        // receiver 0.
        AppTestSupport.click(page, R.id.item_reply_text_btn);
        AppTestSupport.type(page, R.id.input_edit, "已完成");
        AppTestSupport.click(page, R.id.input_send);
        AppTestSupport.waitUntil("comment stored and shown", () -> replies.size() == 2 && replyList(page).getChildCount() == 2);
        assertEquals(0, replies.get(1).getAsJsonObject().get("receiver_id").getAsLong());
        // Clicking an existing comment turns the next send into a reply to its sender, 102.
        replyList(page).getChildAt(0).performClick();
        AppTestSupport.type(page, R.id.input_edit, "谢谢老师");
        AppTestSupport.click(page, R.id.input_send);
        AppTestSupport.waitUntil("reply stored and shown", () -> replies.size() == 3 && replyList(page).getChildCount() == 3);
        assertEquals(102, replies.get(2).getAsJsonObject().get("receiver_id").getAsLong());
        // A long click on a comment the parent did not write opens no dialog. On the parent's own
        // reply at index 2 it opens one, and confirming deletes that reply.
        replyList(page).getChildAt(0).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        replyList(page).getChildAt(2).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("reply deleted and gone", () -> replies.size() == 2 && replyList(page).getChildCount() == 2);
    }

    /** The reply list of the first post; replies come from the network, so wait for the screen, not only the server. */
    static ViewGroup replyList(HomeworkEvaluationPersonalActivity page) {
        // Row 0's holder is laid out again each call, so the count reflects what the screen shows
        // now.
        return row(items(page), 0).findViewById(R.id.item_homework_evaluation_replyList);
    }

    @Test
    public void studentWithoutPostsIsSaidSoAndHasNoCategoryChoice() {
        HomeworkEvaluationPersonalActivity page = module("13900000004", "sShuangShiHomeworkComment", HomeworkEvaluationPersonalActivity.class,
                () -> {
                    // Every post is removed before the tab is shown, so the page loads an empty
                    // list.
                    JsonArray posts = BackendServer.start().state().table("catcontents");
                    while (posts.size() > 0) posts.remove(0);
                });
        AppTestSupport.waitUntil("empty", () -> page.findViewById(R.id.layout_nothing).getVisibility() == View.VISIBLE);
        assertEquals("该学生暂无发布内容", ((TextView) page.findViewById(R.id.text_msg_error)).getText().toString());
        // With no posts, the category button in the header is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.public_head_in).getVisibility());
        assertEquals(0, items(page).getAdapter().getItemCount());
    }
}
