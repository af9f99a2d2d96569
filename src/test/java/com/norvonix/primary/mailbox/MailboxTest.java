/*
 * Robolectric tests of the principal mailbox screen, opened from different accounts through
 * Screens.open, that check the listed letters against the backend's parent_letters table. The
 * manager sees every letter and adds and deletes comments. The list is shown ten letters at a
 * time, loading older letters on demand and newer ones on refresh. A parent sees only their own
 * letters and writes a new one, which appears after the list gets the writer's result.
 */
package com.norvonix.primary.mailbox;

import static com.norvonix.primary.mailbox.Screens.open;
import static com.norvonix.primary.mailbox.Screens.row;
import static com.norvonix.primary.mailbox.Screens.rows;
import static com.norvonix.primary.mailbox.Screens.state;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.NewManagerFeed;
import com.norvonix.primary.report.managermailreport.ListManagerMailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The principal's mailbox (all letters for the manager, one's own for a parent), comments, a new letter. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {

    static String title(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.item_babyshow_title)).getText().toString();
    }

    static JsonObject letter(long id) {
        return state().find("parent_letters", "business_id", id);
    }

    @Test
    public void managerReadsAllLettersCommentsAndDeletesAComment() {
        ListManagerMailActivity mail = open("13800000001", "tNavPersonal", "tMasterNote", ListManagerMailActivity.class);
        ListView list = mail.findViewById(R.id.mail_list1);
        // The manager sees both letters, with 7303 at row 0 and 7301 at row 1, as the later checks
        // show.
        AppTestSupport.waitUntil("letters", () -> rows(list).getCount() == 2);
        assertEquals("校门口接送时太拥挤。", title(list, 0));
        assertEquals("希望学校增加课后托管。", title(list, 1));

        // Tapping the comment area opens the shared input box, and sending the text stores a reply
        // on letter 7303.
        row(list, 0).findViewById(R.id.item_babyshow_layout_comment).performClick();
        AppTestSupport.type(mail, R.id.input_edit, "会安排老师疏导。");
        AppTestSupport.click(mail, R.id.input_send);
        AppTestSupport.waitUntil("comment saved", () -> letter(7303).getAsJsonArray("replies").size() == 1);
        // The stored reply carries business type 10010.
        assertEquals(10010, letter(7303).getAsJsonArray("replies").get(0).getAsJsonObject().get("business_type").getAsInt());
        // The row's comment count becomes (1) once the list shows the new reply.
        AppTestSupport.waitUntil("comment shown", () -> ((TextView) row(list, 0).findViewById(R.id.item_babyshow_comment_count)).getText().toString().equals("(1)"));

        ViewGroup replies = row(list, 1).findViewById(R.id.item_babyshow_reply_list);
        // A long press on row 1's first reply asks for confirmation; the positive button deletes
        // it from letter 7301 and removes it from the row.
        replies.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("comment deleted", () -> letter(7301).getAsJsonArray("replies").size() == 0);
        AppTestSupport.waitUntil("comment gone", () -> ((ViewGroup) row(list, 1).findViewById(R.id.item_babyshow_reply_list)).getChildCount() == 0);
    }

    @Test
    public void refreshFetchesNewerLettersAndLoadMoreOlderOnes() {
        ListManagerMailActivity mail = open("13800000001", "tNavPersonal", "tMasterNote", ListManagerMailActivity.class, s -> {
            // Adds ten copies of 7303, ids 7310 to 7319, published on 2024-10-11 through
            // 2024-10-20; with the two originals that makes 12 letters, and the first page shows
            // the 10 newest, led by 信9.
            for (int i = 0; i < 10; i++) {
                JsonObject l = s.find("parent_letters", "business_id", 7303).deepCopy();
                l.addProperty("business_id", 7310 + i);
                l.addProperty("content", "信" + i);
                l.addProperty("publish_time", "2024-10-" + (11 + i) + " 10:00:00");
                s.table("parent_letters").add(l);
            }
        });
        ListView list = mail.findViewById(R.id.mail_list1);
        AppTestSupport.waitUntil("first page", () -> rows(list).getCount() == 10);
        assertEquals("信9", title(list, 0));
        // onLoadMore is called directly; 10 + 2 = 12 rows, with the oldest original letter at
        // index 11.
        mail.onLoadMore();
        AppTestSupport.waitUntil("older page", () -> rows(list).getCount() == 12);
        assertEquals("希望学校增加课后托管。", title(list, 11));
        JsonObject l = letter(7310).deepCopy();
        l.addProperty("business_id", 7400);
        l.addProperty("content", "新信");
        l.addProperty("publish_time", "2024-10-21 10:00:00");
        state().table("parent_letters").add(l);
        // Letter 7400 is published after all the others, so the refresh puts it at the top: 13
        // rows.
        mail.onRefresh();
        AppTestSupport.waitUntil("newer letter", () -> rows(list).getCount() == 13);
        assertEquals("新信", title(list, 0));
    }

    @Test
    public void parentWritesToThePrincipalAndSeesOnlyOwnLetters() {
        ListManagerMailActivity mail = open("13900000004", "sNavClass", "sMasterNote", ListManagerMailActivity.class);
        ListView list = mail.findViewById(R.id.mail_list1);
        AppTestSupport.waitUntil("own letters", () -> rows(list).getCount() == 1);
        assertEquals("希望学校增加课后托管。", title(list, 0));

        AppTestSupport.click(mail, R.id.public_head_in);
        NewManagerFeed write = AppTestSupport.follow(mail, NewManagerFeed.class);
        AppTestSupport.click(write, R.id.submit);
        // Empty content is rejected with a toast before anything is sent.
        assertEquals("请填写留言内容", AppTestSupport.lastToast());
        AppTestSupport.type(write, R.id.leave_message_value, "运动会能否请家长参加？");
        AppTestSupport.click(write, R.id.submit);
        AppTestSupport.waitUntil("sent", write::isFinishing);
        JsonObject sent = state().find("parent_letters", "content", "运动会能否请家长参加？");
        // The stored letter carries school 1001 and parent 104.
        assertEquals(1001, sent.get("school_id").getAsLong());
        assertEquals(104, sent.get("parent_id").getAsLong());

        // An OK result for the activity started for result is delivered by hand, after which the
        // list shows the new letter first: 2 rows.
        shadowOf(mail).receiveResult(shadowOf(mail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppTestSupport.waitUntil("letter listed", () -> rows(list).getCount() == 2);
        assertEquals("运动会能否请家长参加？", title(list, 0));
    }
}
