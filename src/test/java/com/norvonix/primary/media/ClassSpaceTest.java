/*
 * Covers the class-space album feed. Each test enters it through CourseTest.module as a parent or
 * teacher account, with a seed that edits the backend after sign-in. It then checks both the
 * rendered feed and the albums data in st(). post finds a row by its text, rendering every adapter
 * position afresh, so the checks don't depend on scrolling. texts flattens a row's visible text to
 * read likes and comments. Post 5003 is the seeded post that is liked, commented on, shared and
 * deleted.
 */
package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.albumn.ClassSpaceActivity;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.NoScrollPullRefreshListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import com.umeng.socialize.controller.MemorySocialService;

@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {
    /**
     * Both fields are set by open and replaced when a test opens the screen a second time as
     * another account.
     */
    private ClassSpaceActivity space;
    private ListView feed;

    private void open(String account, Runnable seed) {
        open(account, seed, "今天的手工课");
    }

    private void open(String account, Runnable seed, String shown) {
        // The seed runs after sign-in but before the module is tapped, so rows it adds are part of
        // the feed's first load.
        space = (ClassSpaceActivity) CourseTest.module(account, "班级空间", ClassSpaceActivity.class, seed);
        feed = space.findViewById(R.id.listview_class_show);
        // Waits until a post with the given title renders; by default that is the seeded post.
        waitUntil("feed", () -> post(shown) != null);
    }

    /** The comment rows under a post. */
    private ViewGroup comments(String title) {
        return post(title).findViewById(R.id.item_babyshow_reply_list);
    }

    private void reply(long id, long sender, String content) {
        // Builds a reply with receiver_id 0 and a fixed time for post 5003. It must run inside a
        // seed so the app loads it with the feed.
        JsonObject r = new JsonObject();
        r.addProperty("reply_id", id);
        r.addProperty("reply_type", 2);
        r.addProperty("content", content);
        r.addProperty("sender_id", sender);
        r.addProperty("receiver_id", 0);
        r.addProperty("reply_time", "2024-10-15 12:00:00");
        st().find("albums", "business_id", 5003).getAsJsonArray("replies").add(r);
    }

    private View post(String title) {
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a new row each time, so no view
            // is reused between positions.
            View row = feed.getAdapter().getView(i, null, feed);
            if (withText(row, title) != null) return row;
        }
        // Returns null when no position shows the title; the deletion checks wait for this.
        return null;
    }

    private static String texts(View v) {
        // Hidden views add nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each visible TextView adds its text plus "|". A check such as contains(":做得真好|")
        // therefore matches text that ends a TextView, not text in the middle of one.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void aTeachersNewPostHeadsTheClassAlbum() {
        open("13800000002", () -> { });
        click(space, R.id.public_head_in);
        RecordActivity record = follow(space, RecordActivity.class);
        type(record, R.id.edittext_record, "今天学写字");
        click(record, R.id.public_head_in);
        waitUntil("published", record::isFinishing);
        // The record screen's result is delivered to the feed by hand, so it reloads and shows the
        // new post.
        shadowOf(space).receiveResult(new Intent(space, RecordActivity.class), Activity.RESULT_OK, null);
        waitUntil("new post", () -> post("今天学写字") != null);
        // The first data position comes after the list's header views; the new post must be
        // rendered there.
        int first = feed.getHeaderViewsCount();
        assertNotNull(withText(feed.getAdapter().getView(first, null, feed), "今天学写字"));
    }

    @Test
    public void aParentLikesCommentsPlaysAndDownloadsThePostsVideo() {
        String video = st().url() + "files/b/craft.mp4";
        // The seed adds a video URL on the backend's own files path to the seeded post, so the row
        // shows a player for it.
        open("13900000004", () -> st().find("albums", "business_id", 5003).getAsJsonArray("video_urls").add(video));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("liked", () -> texts(post("今天的手工课")).contains("觉得很赞|"));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_comment).performClick();
        InputMessageView input = space.findViewById(R.id.inputview_class_show);
        input.getEditTextView().setText("做得真好");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("comment shown", () -> texts(post("今天的手工课")).contains(":做得真好|"));
        JsonArray replies = st().find("albums", "business_id", 5003).getAsJsonArray("replies");
        // The like and the comment are each stored as an entry in replies, which gives two. The
        // unlike test shows the like's entry removed again.
        assertEquals(2, replies.size());

        assertEquals(View.VISIBLE, post("今天的手工课").findViewById(R.id.video_player).getVisibility());
        assertEquals(video, ((JCVideoPlayer) post("今天的手工课").findViewById(R.id.video_player)).url);
        post("今天的手工课").findViewById(R.id.item_babyshow_layoutdownload).performClick();
        // The download tap opens the confirm screen with the same video URL in its url extra.
        assertEquals(video, follow(space, DownLoadConfirmActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void theAlbumLoadsOlderPostsAtTheEndAndNewerOnAPull() {
        // Ten copies, ids 5004 to 5013, are titled with a running number. The feed waits for the
        // last one, and the seeded post is not yet loaded.
        open("13900000004", () -> { for (int i = 0; i < 10; i++) copyRow("albums", 5003, 5004 + i, "title", "手工" + i); }, "手工9");
        assertNull(post("今天的手工课"));
        // Flinging to the end loads the older page, which holds the seeded post.
        flingToEnd(feed);
        waitUntil("older post", () -> post("今天的手工课") != null);
        // Post 5014 is added after the feed loaded, so only the pull refresh shows it, as the
        // first data row.
        copyRow("albums", 5003, 5014, "title", "新照片");
        ((NoScrollPullRefreshListView) feed).refresh();
        waitUntil("newer post first", () -> withText(feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed), "新照片") != null);
    }

    @Test
    public void aParentDeletesOnlyOwnCommentsWhileStaffRepliesAndDeletesAny() {
        // Sender 104's comment is row 0 and sender 102's is row 1. Only row 0 offers deletion to
        // this parent, which matches it being the parent's own.
        open("13900000004", () -> { reply(5021, 104, "谢谢老师"); reply(5022, 102, "大家做得很好"); });
        comments("今天的手工课").getChildAt(1).performLongClick();
        // Long-pressing someone else's comment opens no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        comments("今天的手工课").getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("own comment gone", () -> comments("今天的手工课").getChildCount() == 1);
        // Deleting removes the reply's business entry from the backend.
        assertNull(st().business(5021));

        // open starts from a fresh backend, so the parent's comment is seeded again for the
        // teacher's session.
        open("13800000002", () -> reply(5021, 104, "谢谢老师"));
        comments("今天的手工课").getChildAt(0).performClick();
        InputMessageView input = space.findViewById(R.id.inputview_class_show);
        input.getEditTextView().setText("不客气");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("reply shown", () -> comments("今天的手工课").getChildCount() == 2);
        JsonArray replies = st().find("albums", "business_id", 5003).getAsJsonArray("replies");
        // Tapping the parent's comment makes the teacher's text a reply to it, so the stored reply
        // names sender 104 as receiver.
        assertEquals(104, replies.get(1).getAsJsonObject().get("receiver_id").getAsLong());
        comments("今天的手工课").getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("parent's comment gone", () -> comments("今天的手工课").getChildCount() == 1);
        // replies was read before the delete, so its shrinking shows the backend edits the array
        // in place.
        assertEquals(1, replies.size());
    }

    @Test
    public void aTeacherUnlikesSharesAndDeletesAPost() {
        open("13800000002", () -> { });
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        // The like line names the liker and a count of one.
        waitUntil("liked", () -> texts(post("今天的手工课")).contains("李老师,1人觉得很赞|"));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("unliked", () -> !texts(post("今天的手工课")).contains("觉得很赞"));
        // Unliking removes the like's entry, so no replies remain on the post.
        assertEquals(0, st().find("albums", "business_id", 5003).getAsJsonArray("replies").size());

        post("今天的手工课").findViewById(R.id.item_babyshow_layout_share).performClick();
        // The shared link is the backend base URL followed by the album share path and the post's
        // business id, as captured by the test social service.
        assertEquals(st().url() + "share/albumn/5003", MemorySocialService.lastShared.targetUrl);
        post("今天的手工课").findViewById(R.id.item_babyshow_layoutdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("post gone", () -> post("今天的手工课") == null);
        // After the delete is confirmed, the post's business entry is gone from the backend.
        assertNull(st().business(5003));
    }
}
