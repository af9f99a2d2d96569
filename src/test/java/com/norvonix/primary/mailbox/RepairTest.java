/*
 * Exercises the repair-request flow across the list, the new-request form and the detail screen.
 * Each action is checked on screen and in the backend's repairs table, reached through
 * Screens.state. The helpers dig the real RecyclerView out of the PullRecyclerView wrapper, bind
 * rows through the adapter directly, and synthesize vertical drags to trigger paging. Each test
 * opens the list as one account, and the buttons the detail screen shows for request 7601 depend
 * on that account. The repairState values waited for are 1 after revoking, 2 after passing, 3
 * after refusing, 4 after finishing and 5 after confirming.
 */
package com.norvonix.primary.mailbox;

import static com.norvonix.primary.mailbox.Screens.open;
import static com.norvonix.primary.mailbox.Screens.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.repair_manage.RepairDetailActivity;
import com.norvonix.primary.repair_manage.RepairListActivity;
import com.norvonix.primary.repair_manage.RepairNewActivity;
import com.norvonix.primary.view.PullRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Repair requests: the list, a new request with a photo, and the state changes on the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    static RecyclerView recycler(Activity list) {
        // The view with id recyclerView is a wrapper, and its first child is taken to be the
        // RecyclerView that holds the adapter. Every helper below depends on that child order.
        return (RecyclerView) ((ViewGroup) list.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /** Row i of the repair list, bound as the list binds it. */
    static View row(Activity list, int i) {
        RecyclerView r = recycler(list);
        // A fresh holder of view type 0 is created and bound at position i. The row is therefore
        // rendered from adapter data whether or not it is on screen or scrolled into view.
        RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
        r.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static String cell(Activity list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    static int count(Activity list) {
        // Returns -1 while no adapter is attached, so waitUntil conditions such as count(list) ==
        // 1 stay false during loading instead of throwing.
        return recycler(list).getAdapter() == null ? -1 : recycler(list).getAdapter().getItemCount();
    }

    static JsonObject repair(long id) {
        // Looks the row up again by repairId on each call, so every read sees the backend's
        // current values.
        return state().find("repairs", "repairId", id);
    }

    static void pull(View v, float dy) {
        // All three touch events share one timestamp taken here.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN lands at y=200 and the move and up at 200+dy, both at x=100. A negative
            // dy such as -300 drags upward to ask for older rows, and a positive one drags down to
            // refresh.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
        // Runs the main-looper work queued by the drag, so the paging request has started before
        // the caller begins waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RepairDetailActivity tapRow(RepairListActivity list, int i) {
        // The row comes from row(), which binds a detached view. The click reaches the app's
        // handler because the adapter sets it during binding. follow then returns the detail
        // activity that the click started.
        row(list, i).performClick();
        return AppTestSupport.follow(list, RepairDetailActivity.class);
    }

    @Test
    public void teacherAsksForARepairWithAPhotoAndRevokesIt() throws Exception {
        // Opens the list as the teacher who owns the one seeded request, which is shown as
        // awaiting review.
        RepairListActivity list = open("13800000002", "tNavPersonal", "tRepairManager", RepairListActivity.class);
        AppTestSupport.waitUntil("requests", () -> count(list) == 1);
        assertEquals("桌椅维修", cell(list, 0, R.id.text_topic));
        assertEquals("待审核", cell(list, 0, R.id.text_state));

        AppTestSupport.click(list, R.id.btn_create);
        RepairNewActivity form = AppTestSupport.follow(list, RepairNewActivity.class);
        Screens.later();
        // The header button submits the form; with no topic chosen, it only raises the topic
        // toast.
        AppTestSupport.click(form, R.id.public_head_in);
        assertEquals("请选择报修主题", AppTestSupport.lastToast());
        // Waits again for the double-tap guard before the next tap on the form.
        Screens.later();
        AppTestSupport.click(form, R.id.layout_topic);
        ListView topics = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, topics.getAdapter().getCount());
        topics.performItemClick(topics.getAdapter().getView(0, null, topics), 0, 0);
        assertEquals("水电维修", ((TextView) form.findViewById(R.id.text_topic)).getText().toString());
        AppTestSupport.type(form, R.id.edit_location, "二楼水房");
        AppTestSupport.type(form, R.id.edit_content, "水龙头漏水。");
        ViewGroup photos = form.findViewById(R.id.recyclerView);
        // The last cell of the photo grid is taken to be the add tile; clicking its image starts
        // the photo picker activity.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        // A real 40x30 PNG is written to the public Pictures directory, so the upload has a file
        // to read; mkdirs covers a directory that does not exist yet.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tap.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        // Answers the started picker intent with RESULT_OK and the one file path under
        // PhotoPicker's selected-photos key, as the picker itself would return it.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        Screens.later();
        AppTestSupport.click(form, R.id.public_head_in);
        AppTestSupport.waitUntil("sent", form::isFinishing);
        assertEquals("申请成功", AppTestSupport.lastToast());
        JsonArray all = state().table("repairs");
        // The new request is assumed to be the last row appended to the table.
        JsonObject made = all.get(all.size() - 1).getAsJsonObject();
        assertEquals(7501, made.get("topicId").getAsLong());
        // fileIds is read as one string and must match the file_id of an uploaded entry in the
        // files table.
        assertNotNull("photo uploaded", state().find("files", "file_id", made.get("fileIds").getAsString()));

        // Resuming the list reloads it. The new request must come first, ahead of the seeded one.
        new Instrumentation().callActivityOnResume(list);
        AppTestSupport.waitUntil("new request first", () -> count(list) == 2 && cell(list, 0, R.id.text_topic).equals("水电维修"));
        RepairDetailActivity detail = tapRow(list, 0);
        assertEquals(1, ((android.widget.GridView) detail.findViewById(R.id.gridView_image)).getAdapter().getCount());
        TextView left = detail.findViewById(R.id.btn_left);
        assertEquals("撤销", left.getText().toString());
        left.performClick();
        // made is the same JsonObject the backend holds, so polling it sees repairState change in
        // place to 1 after the revoke.
        AppTestSupport.waitUntil("revoked", () -> made.get("repairState").getAsInt() == 1);
        AppTestSupport.waitUntil("no more buttons", () -> detail.findViewById(R.id.layout_button).getVisibility() == View.GONE);
        new Instrumentation().callActivityOnResume(list);
        AppTestSupport.waitUntil("state shown", () -> count(list) == 2 && cell(list, 0, R.id.text_state).equals("已撤销"));
    }

    @Test
    public void repairerPassesAndFinishesThenCreatorConfirms() {
        // This account sees the request as its repairer: the left button passes it and the right
        // button refuses it.
        RepairListActivity list = open("13800000001", "tNavPersonal", "tRepairManager", RepairListActivity.class);
        AppTestSupport.waitUntil("requests", () -> count(list) == 1);
        RepairDetailActivity detail = tapRow(list, 0);
        TextView left = detail.findViewById(R.id.btn_left), right = detail.findViewById(R.id.btn_right);
        assertEquals("不通过", right.getText().toString());
        left.performClick();
        AppTestSupport.waitUntil("passed", () -> repair(7601).get("repairState").getAsInt() == 2);
        // After passing, the left button is hidden and the right one becomes the finish button, so
        // the same view reference is clicked again.
        AppTestSupport.waitUntil("finish button", () -> right.getText().toString().equals("维修完成") && left.getVisibility() == View.GONE);
        right.performClick();
        AppTestSupport.waitUntil("finished", () -> repair(7601).get("repairState").getAsInt() == 4);
        AppTestSupport.waitUntil("repairer done", () -> detail.findViewById(R.id.layout_button).getVisibility() == View.GONE);
        // The operation log now has three entries: the seeded one, the pass and the finish.
        assertEquals(3, ((ListView) detail.findViewById(R.id.listView_operation)).getAdapter().getCount());

        // open starts from a fresh backend, so the earlier state change is lost. The seed sets
        // repairState to 4 again before the creator signs in.
        RepairListActivity mine = open("13800000002", "tNavPersonal", "tRepairManager", RepairListActivity.class,
                s -> s.find("repairs", "repairId", 7601).addProperty("repairState", 4));
        AppTestSupport.waitUntil("requests", () -> count(mine) == 1);
        // State 4 appears to the creator as awaiting confirmation, and the right button confirms
        // it to state 5.
        assertEquals("待确认", cell(mine, 0, R.id.text_state));
        RepairDetailActivity own = tapRow(mine, 0);
        TextView confirm = own.findViewById(R.id.btn_right);
        assertEquals("确认完成", confirm.getText().toString());
        confirm.performClick();
        AppTestSupport.waitUntil("confirmed", () -> repair(7601).get("repairState").getAsInt() == 5);
    }

    @Test
    public void refusalNeedsAReason() {
        RepairListActivity list = open("13800000001", "tNavPersonal", "tRepairManager", RepairListActivity.class);
        AppTestSupport.waitUntil("requests", () -> count(list) == 1);
        RepairDetailActivity detail = tapRow(list, 0);
        detail.findViewById(R.id.btn_right).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirming with an empty reason only raises a toast and leaves the dialog open, so the
        // same decor view is used again below.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("请输入不通过理由", AppTestSupport.lastToast());
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText("桌子已报废，需新购。");
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        AppTestSupport.waitUntil("refused", () -> repair(7601).get("repairState").getAsInt() == 3);
        // Index 1 is the operation added by the refusal, after the seeded entry at index 0; its
        // reason must equal the typed text.
        assertEquals("桌子已报废，需新购。", repair(7601).getAsJsonArray("operations").get(1).getAsJsonObject().get("reason").getAsString());
        AppTestSupport.waitUntil("no more buttons", () -> detail.findViewById(R.id.layout_button).getVisibility() == View.GONE);
    }

    @Test
    public void pullingDownFetchesNewerAndUpOlderRequests() {
        RepairListActivity list = open("13800000001", "tNavPersonal", "tRepairManager", RepairListActivity.class, s -> {
            // Adds six copies of request 7601 with ids 7611 to 7661 and addresses numbered 1 to 6,
            // making seven requests in all.
            for (int i = 1; i <= 6; i++) {
                JsonObject r = s.find("repairs", "repairId", 7601).deepCopy();
                r.addProperty("repairId", 7601 + i * 10);
                r.addProperty("address", "教室" + i);
                s.table("repairs").add(r);
            }
        });
        // The first page holds five rows, headed by the copy with the highest id, 7661.
        AppTestSupport.waitUntil("first page", () -> count(list) == 5);
        assertEquals("教室6", cell(list, 0, R.id.text_location));
        PullRecyclerView pull = list.findViewById(R.id.recyclerView);
        // Scrolls to the last loaded row and idles, so the upward drag reaches the end of the list
        // and loads the next page.
        recycler(list).scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        pull(pull, -300);
        AppTestSupport.waitUntil("older page", () -> count(list) == 7);
        // The older page adds the last two rows, ending with the original request 7601 and its own
        // address.
        assertEquals("一年级一班", cell(list, 6, R.id.text_location));
        JsonObject r = repair(7661).deepCopy();
        r.addProperty("repairId", 7700);
        r.addProperty("address", "操场");
        // Inserts a request with id 7700 straight into the backend after loading, so only a
        // refresh can bring it in.
        state().table("repairs").add(r);
        recycler(list).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A downward drag at the top refreshes the list; the new request then heads eight rows.
        pull(pull, 300);
        AppTestSupport.waitUntil("newer request", () -> count(list) == 8);
        assertEquals("操场", cell(list, 0, R.id.text_location));
    }
}
