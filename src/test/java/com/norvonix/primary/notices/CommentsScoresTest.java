/*
 * Exercises student comments and exam scores opened from the class-space tab against the fake
 * backend, whose tables are reached through NoticesTest.state. module signs in, runs optional seed
 * actions before the tab loads so that seeded rows are fetched, taps the grid entry with the given
 * tag and follows the started intent into an activity of the requested class. It also stores the
 * main activity in a static field. list waits for an adapter with an exact row count, and text
 * reads one field from a fresh row view. Tests then click rows and buttons and check both the
 * screen text and what the backend stored.
 */
package com.norvonix.primary.notices;

import static com.norvonix.primary.notices.NoticesTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.achievement.DetailTeacherTestActivity;
import com.norvonix.primary.achievement.DetailTestActivity;
import com.norvonix.primary.achievement.DetailTestNoRankActivity;
import com.norvonix.primary.achievement.ListTestActivity;
import com.norvonix.primary.achievement.TestWebActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.activity.OutNewPointActivity;
import com.norvonix.primary.comment_student.ListSingleStudentCommentsActivity;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.student_comments.ListStudentsActivity;
import com.norvonix.primary.student_comments.NewPointActivity;
import com.norvonix.primary.test_score.TestScoreWebActivity;
import com.norvonix.primary.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Student comments and exam scores, from the class-space tab. */
@RunWith(RobolectricTestRunner.class)
public class CommentsScoresTest {
    /**
     * Set by every module call, so it holds the main activity of the most recent sign-in.
     */
    static MainActivity main;

    static <T extends Activity> T module(String account, String identify, Class<T> screen, Runnable... seed) {
        main = AppTestSupport.signIn(account, "Abc12345");
        // Seeds run after sign-in but before the class-space tab is shown, so the data they add is
        // there when the module's screens first load.
        for (Runnable r : seed) r.run();
        Fragment tab = AppTestSupport.showTab(main, MainClassSpaceFragment.class);
        GridView grid = tab.getView().findViewById(R.id.mana_gridView);
        // Waits for at least one module, because the adapter can exist while it is still empty.
        AppTestSupport.waitUntil("modules", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // follow builds an activity of the requested class from the intent started by
                // main.
                return AppTestSupport.follow(main, screen);
            }
        }
        throw new AssertionError("no module " + identify);
    }

    static ListView list(Activity a, int id, int rows) {
        ListView l = a.findViewById(id);
        // The wait is on an exact count: a list with more or fewer rows keeps waiting, so callers
        // pass the count expected after each load, such as 12 and then 13 after paging.
        AppTestSupport.waitUntil(rows + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == rows);
        return l;
    }

    static String text(ListView l, int row, int id) {
        ListAdapter a = l.getAdapter();
        return ((TextView) a.getView(row, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSeesStudentsAndOneStudentsComments() {
        ListStudentsActivity students = module("13800000002", "tStudentComment", ListStudentsActivity.class);
        ListView l = list(students, R.id.stu_list_view, 2);
        // The two students can arrive in either order, so the named student's row index is found
        // once and reused.
        int row = "陈小明".equals(text(l, 0, R.id.item_student_name)) ? 0 : 1;
        assertEquals("点评数量：1", text(l, row, R.id.item_student_count));
        l.performItemClick(null, row, row);
        ListSingleStudentCommentsActivity comments = AppTestSupport.follow(students, ListSingleStudentCommentsActivity.class);
        ListView c = list(comments, R.id.class_comment_list, 3);
        // Position 1 holds the student's first comment.
        assertEquals("上课积极发言", text(c, 1, R.id.item_comment_title));
        assertEquals("李老师", text(c, 1, R.id.item_comment_teacher));
    }

    @Test
    public void parentModuleOpensOwnChildsComments() {
        ListSingleStudentCommentsActivity comments = module("13900000004", "sStudentComment", ListSingleStudentCommentsActivity.class);
        assertEquals("上课积极发言", text(list(comments, R.id.class_comment_list, 3), 1, R.id.item_comment_title));
        assertEquals(View.GONE, comments.findViewById(R.id.public_head_in).getVisibility());
    }

    @Test
    public void parentLoadsOlderCommentsAtTheEndAndNewerOnAPull() {
        // Ten copies of comment 9101 are seeded, with ids 9111 to 9120 and titles numbered 0 to 9,
        // so the copy with the highest id is expected at the top.
        ListSingleStudentCommentsActivity comments = module("13900000004", "sStudentComment", ListSingleStudentCommentsActivity.class,
                () -> { for (int i = 0; i < 10; i++) AppTestSupport.copyRow("student_comments", 9101, 9111 + i, "title", "点评" + i); });
        ListView c = list(comments, R.id.class_comment_list, 12);
        // The last seeded copy, titled with 9, shows at row 1.
        assertEquals("点评9", text(c, 1, R.id.item_comment_title));
        // Flinging to the end loads the next page; the count rises from 12 to 13 and the original
        // comment appears at row 11.
        AppTestSupport.flingToEnd(c);
        list(comments, R.id.class_comment_list, 13);
        assertEquals("上课积极发言", text(c, 11, R.id.item_comment_title));
        // Copy 9121 is added after the list has loaded, so only the pull refresh below can show
        // it.
        AppTestSupport.copyRow("student_comments", 9101, 9121, "title", "新点评");
        ((XListView) c).refresh();
        // After the refresh the count is 14 and the new copy sits at row 1.
        list(comments, R.id.class_comment_list, 14);
        assertEquals("新点评", text(c, 1, R.id.item_comment_title));
    }

    @Test
    public void likeReplyAndDeleteReachTheServer() {
        ListStudentsActivity students = module("13800000002", "tStudentComment", ListStudentsActivity.class);
        ListView l = list(students, R.id.stu_list_view, 2);
        int row = "陈小明".equals(text(l, 0, R.id.item_student_name)) ? 0 : 1;
        l.performItemClick(null, row, row);
        ListSingleStudentCommentsActivity comments = AppTestSupport.follow(students, ListSingleStudentCommentsActivity.class);
        ListView c = list(comments, R.id.class_comment_list, 3);
        View first = c.getAdapter().getView(1, null, c);
        // The like is sent on its own request; the wait below needs it stored before the reply is
        // sent.
        first.findViewById(R.id.item_babyshow_layout_praise).performClick();
        // the like and the reply travel apart: let the like land first so the reply is stored second
        AppTestSupport.waitUntil("like saved", () -> state().business(9101).getAsJsonArray("replies").size() == 1);
        // Opening the comment input for the same row prepares the reply.
        first.findViewById(R.id.item_babyshow_layout_comment).performClick();
        AppTestSupport.type(comments, R.id.input_edit, "谢谢老师");
        AppTestSupport.click(comments, R.id.input_send);
        AppTestSupport.waitUntil("like and reply saved", () -> state().business(9101).getAsJsonArray("replies").size() == 2);
        // The reply is the second entry in the stored replies, after the like.
        assertEquals("谢谢老师", state().business(9101).getAsJsonArray("replies").get(1).getAsJsonObject().get("content").getAsString());
        first.findViewById(R.id.item_babyshow_layoutdelete).performClick();
        // Confirming the dialog sends the deletion; the server's comment table must then become
        // empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("comment deleted", () -> state().table("student_comments").size() == 0);
        AppTestSupport.waitUntil("list emptied", () -> comments.findViewById(R.id.layout_nothing).getVisibility() == View.VISIBLE);
        // A new student list is built from the same intent so its counts come from the server
        // again; the row index found earlier still identifies the student.
        ListView again = list(Robolectric.buildActivity(ListStudentsActivity.class, students.getIntent()).setup().get(), R.id.stu_list_view, 2);
        assertEquals("点评数量：0", text(again, row, R.id.item_student_count));
    }

    @Test
    public void teacherCommentsOnTwoStudents() {
        ListStudentsActivity students = module("13800000002", "tStudentComment", ListStudentsActivity.class);
        list(students, R.id.stu_list_view, 2);
        AppTestSupport.click(students, R.id.public_head_in);
        NewPointActivity write = AppTestSupport.follow(students, NewPointActivity.class);
        // Submitting with no student chosen only shows the select-student toast.
        AppTestSupport.click(write, R.id.submit);
        assertEquals(write.getString(R.string.select_student), AppTestSupport.lastToast());
        AppTestSupport.click(write, R.id.add_student);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Both entries of the pick dialog are ticked before it is confirmed.
        pick.getListView().performItemClick(null, 0, 0);
        pick.getListView().performItemClick(null, 1, 1);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the dialog's result reach the write screen before the next submit.
        AppTestSupport.settle();
        AppTestSupport.click(write, R.id.submit);
        // With students chosen but no content, the content check fires next.
        assertEquals("请输入点评内容", AppTestSupport.lastToast());
        AppTestSupport.type(write, R.id.point_title_value, "认真完成作业");
        AppTestSupport.click(write, R.id.submit);
        AppTestSupport.waitUntil("comment sent", write::isFinishing);
        // Three stored comments: the one already seeded plus one for each chosen student.
        AppTestSupport.waitUntil("both students commented", () -> state().table("student_comments").size() == 3);
        ListView l = students.findViewById(R.id.stu_list_view);
        // Non-digits are stripped from the label so it compares as a bare number, here 2 for row
        // 0.
        assertEquals("2", text(l, 0, R.id.item_student_count).replaceAll("\\D", ""));
    }

    @Test
    public void outNewPointCommentsOnTheStudentPickedInItsSpinner() {
        ListStudentsActivity students = module("13800000002", "tStudentComment", ListStudentsActivity.class);
        list(students, R.id.stu_list_view, 2);
        // Built with no intent; its spinner is filled with the class's students.
        OutNewPointActivity write = Robolectric.buildActivity(OutNewPointActivity.class).setup().get();
        Spinner spinner = write.findViewById(R.id.Spinner_teacher);
        // Position 1 is chosen; the stored comment must carry the student id of the selected item,
        // read after sending.
        spinner.setSelection(1);
        AppTestSupport.settle();
        AppTestSupport.type(write, R.id.point_title_value, "乐于助人");
        AppTestSupport.type(write, R.id.point_content_value, "帮同学打扫教室");
        // On this screen the header button sends the comment and finishes the activity.
        AppTestSupport.click(write, R.id.public_head_in);
        AppTestSupport.waitUntil("comment sent", write::isFinishing);
        long picked = ((com.norvonix.primary.model.StudentItem) spinner.getSelectedItem()).student_id;
        // find looks the stored comment up by its title.
        assertEquals("帮同学打扫教室", state().find("student_comments", "title", "乐于助人").get("content").getAsString());
        assertEquals(picked, state().find("student_comments", "title", "乐于助人").get("student_id").getAsLong());
    }

    @Test
    public void teacherOpensClassRankingThenOneStudent() {
        ListTestActivity exams = module("13800000002", "tClassScore", ListTestActivity.class);
        ListView l = list(exams, R.id.test_list, 1);
        assertEquals("期中考试", text(l, 0, R.id.test_title));
        l.performItemClick(null, 0, 0);
        DetailTeacherTestActivity ranking = AppTestSupport.follow(exams, DetailTeacherTestActivity.class);
        ListView r = list(ranking, R.id.result_list, 2);
        // The ranking shows the two students in a fixed order; row 1 is then opened.
        assertEquals("张小丽", text(r, 0, R.id.name_txt));
        assertEquals("陈小明", text(r, 1, R.id.name_txt));
        r.performItemClick(null, 1, 1);
        DetailTestActivity one = AppTestSupport.follow(ranking, DetailTestActivity.class);
        ListView rows = list(one, R.id.result_listView, 3);
        assertEquals("语文", text(rows, 0, R.id.item_result_tv_subject));
        assertEquals("92", text(rows, 0, R.id.item_result_tv_score));
        assertEquals("88.5", text(rows, 0, R.id.item_result_tv_class_average));
        // Row 2's class-rank column reads 2.
        assertEquals("2", text(rows, 2, R.id.item_result_tv_class_rank));
        AppTestSupport.click(one, R.id.public_head_in);
        // The header button starts a web screen whose url extra ends with exam, student and
        // account type; this teacher account sends accountType=2.
        String url = shadowOf(one).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("phoneScore.html?examId=9201&studentId=3001&accountType=2"));
    }

    @Test
    public void parentOpensChildResultAndAnalysis() {
        ListTestActivity exams = module("13900000004", "sClassScore", ListTestActivity.class);
        list(exams, R.id.test_list, 1).performItemClick(null, 0, 0);
        DetailTestNoRankActivity result = AppTestSupport.follow(exams, DetailTestNoRankActivity.class);
        ListView rows = list(result, R.id.result_listView_noRank, 3);
        assertEquals("88", text(rows, 1, R.id.item_result_tv_score));
        // Row 0 is checked for its grade average, row 1 for its score; the parent's URL below
        // carries accountType=3.
        assertEquals("85.7", text(rows, 0, R.id.item_result_tv_grade_average));
        AppTestSupport.click(result, R.id.exam_btn_analysis);
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(TestWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("module/score/page/phoneScore.html?examId=9201&studentId=3001&accountType=3"));
        // Building the web activity from the recorded intent checks that it can be created and set
        // up with that URL.
        Robolectric.buildActivity(TestWebActivity.class, web).setup();
    }

    /** The URL the portal's web view loaded. */
    private static String portal(String account) {
        // Accounts beginning with 138 use tClassScore, all others sClassScore; the call signs in
        // and reaches the exam list, and its result is not used.
        module(account, account.startsWith("138") ? "tClassScore" : "sClassScore", ListTestActivity.class);
        TestScoreWebActivity portal = Robolectric.buildActivity(TestScoreWebActivity.class).setup().get();
        // The SDK web view wraps a platform WebView; getView unwraps it so the Robolectric shadow
        // can report the last loaded URL.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) portal.findViewById(R.id.WebView)).getView();
        // Loading is asynchronous, so the wait ends once any URL has been loaded.
        AppTestSupport.waitUntil("portal loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void scorePortalUrlCarriesItsCheckValueForTeacherAndParent() {
        String url = portal("13800000002");
        // The teacher URL carries the phone and a code that is the MD5 of the phone followed by a
        // fixed constant.
        assertTrue(url, url.endsWith("teacher_Automatic_landing?phone=13800000002&code=" + MD5Utils.md5("13800000002YOUR_VALIDATE_SECRET")));
        url = portal("13900000004");
        // The parent URL encodes school, class and name with Uri.encode; its check code is the MD5
        // of school, grade, class and name joined with the same constant, and the phone is not
        // part of it.
        assertTrue(url, url.endsWith("parents__Automatic_landing?school=" + Uri.encode("阳光小学") + "&grade=1&class=" + Uri.encode("一年级一班")
                + "&name=" + Uri.encode("陈小明") + "&phone=13900000004&validate_code="
                + MD5Utils.md5("阳光小学1一年级一班陈小明YOUR_VALIDATE_SECRET")));
    }
}
