/*
 * Robolectric tests of the leave-request flow: the list screen, the detail screen's revoke,
 * confirm and refuse actions, and the new-request form filled in by parents and teachers. Helpers
 * add rows to the backend's absences table by copying request 5001, open the list from the
 * personal tab, read rows by adapter position and walk the form's type dialog and time pickers.
 * Each test acts in the UI and then checks the on-screen text as well as the backend record's
 * state or fields. reload pauses and resumes the list so that its rows are fetched again before
 * they are re-read.
 */
package com.norvonix.primary.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.absence.LeaveActivity;
import com.norvonix.primary.absence.LeaveDetailActvity;
import com.norvonix.primary.absence.NewLeaveActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainPersonalFragment;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.video_compression.ActivityVideoTrimmer;
import com.norvonix.primary.view.XListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The leave list with refresh/load-more, detail with confirm/refuse/revoke, parent and teacher requests. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    /**
     * Returns the absences row whose absenceId equals id from the shared backend state; tests read
     * its state and fields after acting in the UI.
     */
    static JsonObject absence(long id) {
        return BackendServer.start().state().find("absences", "absenceId", id);
    }

    static LeaveActivity leaveList(String account, String identify) {
        // Overload that signs in first, using the password shared by every test account.
        return leaveList(AppTestSupport.signIn(account, "Abc12345"), identify);
    }

    static LeaveActivity leaveList(MainActivity main, String identify) {
        Ui.tap(AppTestSupport.showTab(main, MainPersonalFragment.class), identify);
        LeaveActivity list = AppTestSupport.follow(main, LeaveActivity.class);
        // The wait also ends once the progress layout is gone, so an empty list stops the wait
        // instead of timing out.
        AppTestSupport.waitUntil("leave list", () -> rows(list) > 0 || list.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        return list;
    }

    static int rows(LeaveActivity list) {
        // The adapter holds two rows that are not requests, so 2 is subtracted; an adapter count
        // of 2 means no requests.
        return ((ListView) list.findViewById(R.id.leave_listview)).getAdapter().getCount() - 2;
    }

    /** Row text: student name (R.id.leave_item_tv_name) or latest operation (R.id.leave_item_btn). */
    static String row(LeaveActivity list, int row, int id) {
        ListView lv = list.findViewById(R.id.leave_listview);
        // Data row n sits at adapter position n + 1 because one of the two extra rows comes before
        // the data.
        return ((TextView) lv.getAdapter().getView(row + 1, null, lv).findViewById(id)).getText().toString();
    }

    /** A pending request like 5001, for another student. */
    static void pending(long id, long student, String name) {
        // deepCopy lets the new request keep 5001's pending state and other fields without
        // changing 5001; only the id and the student's id and name are replaced.
        JsonObject o = absence(5001).deepCopy();
        o.addProperty("absenceId", id);
        o.getAsJsonObject("student").addProperty("studentId", student);
        o.getAsJsonObject("student").addProperty("studentName", name);
        // The row goes straight into the backend table, so the list shows it only on its next
        // fetch.
        BackendServer.start().state().table("absences").add(o);
    }

    static LeaveDetailActvity open(LeaveActivity list, int row) {
        ListView lv = list.findViewById(R.id.leave_listview);
        // Both the position and the id passed to the click are the adapter position row + 1.
        lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
        LeaveDetailActvity d = AppTestSupport.follow(list, LeaveDetailActvity.class);
        // Waits for the detail's operation history to load; settle then lets the screen finish
        // updating its buttons.
        AppTestSupport.waitUntil("detail loaded", () -> ((ListView) d.findViewById(R.id.leave_detail_list)).getAdapter().getCount() > 0);
        AppTestSupport.settle();
        return d;
    }

    static String lastOperation(LeaveDetailActvity d) {
        ListView lv = d.findViewById(R.id.leave_detail_list);
        // The last entry of the operation history holds the latest action, which the tests compare
        // after a revoke, confirm or refuse.
        int last = lv.getAdapter().getCount() - 1;
        return ((TextView) lv.getAdapter().getView(last, null, lv).findViewById(R.id.item_operation_text_content)).getText().toString();
    }

    static void pickTime(NewLeaveActivity a, int row, int day, int hour) {
        AppTestSupport.click(a, row);
        // The picker dialog's view is a LinearLayout whose children 1, 2 and 3 are number pickers
        // set to the day, the hour and 0; child 0 is left unchanged.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout pickers = (LinearLayout) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(1)).setValue(day);
        ((NumberPicker) pickers.getChildAt(2)).setValue(hour);
        ((NumberPicker) pickers.getChildAt(3)).setValue(0);
        // Pressing the positive button commits the time, and idling the main looper lets it reach
        // the form before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NewLeaveActivity form(LeaveActivity list, String reason, int day, int from, int to) {
        AppTestSupport.click(list, R.id.leave_btn_bottom);
        NewLeaveActivity a = AppTestSupport.follow(list, NewLeaveActivity.class);
        AppTestSupport.click(a, R.id.newleave_rl_type);
        // Chooses the first leave type (position 0) from the type dialog's list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // Begin and end fall on the same day, so form(list, "", 10, 8, 17) asks for hours 8 to 17
        // on day 10.
        pickTime(a, R.id.newleave_rl_begin, day, from);
        pickTime(a, R.id.newleave_rl_end, day, to);
        AppTestSupport.type(a, R.id.newleave_editText, reason);
        return a;
    }

    static void reload(LeaveActivity list) {
        // Pausing and then resuming is what makes the list fetch again in these tests.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        AppTestSupport.settle();
    }

    @Test
    public void parentListsRequestsAndRevokesOwnRequest() {
        AppTestSupport.backend();
        LeaveActivity list = leaveList("13900000004", "sAbsenceManage");
        // The parent's only request is 5001.
        assertEquals(1, rows(list));
        LeaveDetailActvity d = open(list, 0);
        // The confirm button is hidden on the parent's own request, while revoke is offered.
        assertEquals(View.GONE, d.findViewById(R.id.leave_detail_confirm).getVisibility());
        AppTestSupport.click(d, R.id.leave_detail_revoke);
        AppTestSupport.waitUntil("revoked", () -> lastOperation(d).equals("陈妈妈已撤销"));
        assertEquals(View.GONE, d.findViewById(R.id.leave_detail_revoke).getVisibility());
        // In these tests state 2 follows a revoke, 1 follows a confirm and 3 follows a refusal.
        assertEquals(2, absence(5001).get("state").getAsInt());
        reload(list);
        // After reloading, the row's button shows the latest operation.
        assertEquals("陈妈妈已撤销", row(list, 0, R.id.leave_item_btn));
    }

    @Test
    public void managerPagesTheSchoolsRecordsAndRefreshes() {
        MainActivity main = AppTestSupport.signIn("13800000001", "Abc12345");
        // Adds 11 pending requests, 5002 to 5012, for student 3002 on even ids and 3003 on odd
        // ids; with 5001 that makes 12 records, and the first page shows 10 of them, led by 3002's
        // name.
        for (long id = 5002; id <= 5012; id++) pending(id, id % 2 == 0 ? 3002 : 3003, id % 2 == 0 ? "陈小红" : "刘小刚");
        LeaveActivity list = leaveList(main, "tAbsenceManage");
        assertEquals(10, rows(list));
        assertEquals("陈小红", row(list, 0, R.id.leave_item_tv_name));
        XListView lv = list.findViewById(R.id.leave_listview);
        // Flinging to the end loads the older page: 10 + 2 = 12 rows, with the original request at
        // the last row, index 11.
        AppTestSupport.flingToEnd(lv);
        AppTestSupport.waitUntil("older page", () -> rows(list) == 12);
        assertEquals("陈小明", row(list, 11, R.id.leave_item_tv_name));
        pending(5013, 3004, "张小丽");
        // Refreshing fetches 5013, which is added above the others: 13 rows, with 5013's student
        // first.
        lv.refresh();
        AppTestSupport.waitUntil("newer", () -> rows(list) == 13);
        assertEquals("张小丽", row(list, 0, R.id.leave_item_tv_name));
    }

    @Test
    public void teacherConfirmsOneRequestRefusesAnotherAndTheListShowsBoth() {
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        // Of the three pending requests only two show for this teacher; the state checks below
        // show that row 0 is 5002 and row 1 is 5001.
        pending(5002, 3004, "张小丽");
        pending(5003, 3002, "陈小红");
        LeaveActivity list = leaveList(main, "tAbsenceManage");
        assertEquals(2, rows(list));
        LeaveDetailActvity d = open(list, 0);
        // Revoke is hidden for the teacher, who is offered confirm and refuse instead.
        assertEquals(View.GONE, d.findViewById(R.id.leave_detail_revoke).getVisibility());
        AppTestSupport.click(d, R.id.leave_detail_confirm);
        AppTestSupport.waitUntil("confirmed", () -> lastOperation(d).equals("李老师已确认"));
        // Once a request is confirmed, refuse is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.leave_detail_refuse).getVisibility());
        LeaveDetailActvity d2 = open(list, 1);
        AppTestSupport.click(d2, R.id.leave_detail_refuse);
        // Refusing first asks in an alert dialog, and its positive button carries out the refusal.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("refused", () -> lastOperation(d2).equals("李老师已拒绝"));
        assertEquals(1, absence(5002).get("state").getAsInt());
        assertEquals(3, absence(5001).get("state").getAsInt());
        reload(list);
        assertEquals("李老师已确认", row(list, 0, R.id.leave_item_btn));
        assertEquals("李老师已拒绝", row(list, 1, R.id.leave_item_btn));
    }

    @Test
    public void parentRequestsLeaveAndItIsListed() {
        AppTestSupport.backend();
        LeaveActivity list = leaveList("13900000004", "sAbsenceManage");
        // An empty reason makes the submit button fail with a toast before anything is sent.
        NewLeaveActivity a = form(list, "", 10, 8, 17);
        AppTestSupport.click(a, R.id.public_head_in);
        assertEquals("请输入请假事由!", AppTestSupport.lastToast());
        AppTestSupport.type(a, R.id.newleave_editText, "看牙医");
        // An end hour of 7, before the begin hour of 8, triggers the time-order toast on the next
        // submit.
        pickTime(a, R.id.newleave_rl_end, 10, 7);
        AppTestSupport.click(a, R.id.public_head_in);
        AppTestSupport.settle();
        assertEquals("请假开始时间大于结束时间", AppTestSupport.lastToast());
        pickTime(a, R.id.newleave_rl_end, 10, 17);
        AppTestSupport.click(a, R.id.public_head_in);
        // A successful send finishes the form, so the wait ends on isFinishing.
        AppTestSupport.waitUntil("sent", a::isFinishing);
        reload(list);
        assertEquals(2, rows(list));
        // The new request is the second entry of the absences table, after 5001.
        assertEquals("看牙医", BackendServer.start().state().table("absences").get(1).getAsJsonObject().get("reason").getAsString());
        // Hours 9 to 10 on day 10 fall inside the 8 to 17 request just sent, so the backend
        // rejects the overlap and a toast reports it.
        a = form(list, "又一次", 10, 9, 10);
        AppTestSupport.click(a, R.id.public_head_in);
        AppTestSupport.waitUntil("overlap", () -> "该时间段内已经请过假".equals(AppTestSupport.lastToast()));
    }

    @Test
    public void teacherFilesLeaveForChosenStudentsWithARecordedThenAPickedTrimmedVideo() throws Exception {
        AppTestSupport.backend();
        LeaveActivity list = leaveList("13800000002", "tAbsenceManage");
        NewLeaveActivity a = form(list, "研学活动", 12, 8, 12);
        AppTestSupport.click(a, R.id.btn_choose_stu);
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView students = choose.findViewById(R.id.checkbox_listview);
        // Ticks the second student (position 1) in the choose dialog; the positive button applies
        // the choice and the chosen name appears on the form.
        students.performItemClick(students.getAdapter().getView(1, null, students), 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张小丽", ((TextView) a.findViewById(R.id.tv_choose_stuname)).getText().toString());
        AppTestSupport.click(a, R.id.newleave_rl_video);
        // Choosing to record a video starts an activity; its result is delivered by hand with
        // video_path and pic_path extras that point at the temp files.
        Ui.sheet("拍摄视频");
        File video = File.createTempFile("leave", ".mp4"), cover = File.createTempFile("leave", ".jpg");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Files.write(cover.toPath(), new byte[]{4, 5});
        Intent recorded = new Intent().putExtra("video_path", video.getPath()).putExtra("pic_path", cover.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, recorded);
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_layout).getVisibility());

        // a picked 5-minute video replaces it, trimmed first to the teacher's 180 s
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "300000");
        // Reading local video needs this permission granted before the local item is picked.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppTestSupport.click(a, R.id.newleave_rl_video);
        Ui.sheet("本地视频");
        // The picked file is the same temp file, registered with a duration of 300000 ms (5
        // minutes), so the trimmer proposes 00:00 to 03:00, that is 180000 ms.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ActivityVideoTrimmer trimmer = AppTestSupport.follow(a, ActivityVideoTrimmer.class);
        assertTrue(AppTestSupport.withText(trimmer.getWindow().getDecorView(), "00:00 - 03:00") != null);
        AppTestSupport.withText(trimmer.getWindow().getDecorView(), "保存").performClick();
        // Polls the video cache directory every 10 ms, for up to 5 s, for the first file whose
        // name starts with trim_.
        File[] out = new File[1];
        File dir = new File(FileUtil.getVideoCacheDir(trimmer));
        for (long end = System.currentTimeMillis() + 5000; out[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            File[] made = dir.listFiles((d, n) -> n.startsWith("trim_"));
            if (made != null && made.length > 0) out[0] = made[0];
        }
        // Registers a frame at 1000 ms for the trimmed file so that reading a frame from it yields
        // a bitmap; the trimmer then finishes.
        ShadowMediaMetadataRetriever.addFrame(out[0].getPath(), 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        AppTestSupport.waitUntil("trimmed", trimmer::isFinishing);
        // The trimmer's result code and intent are passed back to the form by hand, with the
        // trimmer's own intent as the request.
        shadowOf(a).receiveResult(trimmer.getIntent(), shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        AppTestSupport.click(a, R.id.public_head_in);
        AppTestSupport.waitUntil("sent", a::isFinishing);
        JsonObject made = BackendServer.start().state().table("absences").get(1).getAsJsonObject();
        assertEquals("张小丽", made.getAsJsonObject("student").get("studentName").getAsString());
        String pics = made.getAsJsonArray("operations").get(0).getAsJsonObject().get("pics").getAsString();
        // The first operation's pics field holds the .mp4 path, then a comma, then the .jpg path.
        assertTrue(pics, pics.matches(".*\\.mp4,.*\\.jpg"));
        // The files table must name the trimmed file, which shows that the trimmed video was
        // uploaded in place of the picked one.
        assertTrue(BackendServer.start().state().table("files").toString().contains("\"" + out[0].getName() + "\""));
        reload(list);
        // After reloading, the teacher's list shows 5001 plus the new request.
        assertEquals(2, rows(list));
    }
}
