/*
 * Robolectric tests of the school tab feed on the main screen, with posts newest first. They cover
 * the tile row and banner, paging at the end and reloading on return, and likes, comments, replies
 * and who may delete a comment. They also cover a managing account publishing a post, and sharing,
 * downloading and deleting one's own post. open signs in and keeps the main screen and feed list
 * in fields, waiting for more than two rows. post finds a row by its title, and replies reads a
 * post's replies from the server's albums table. Row 0 holds the tiles, so posts start at index 1.
 */
package com.norvonix.primary.school;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.school.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.RigidListView;
import com.umeng.socialize.controller.MemorySocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolTabTest {
    /**
     * Set by open, so every test calls open before using post, tapIn or feedText.
     */
    private MainActivity main;
    private ListView feed;

    /**
     * Keeps the main screen and feed in fields and waits until the feed has more than two rows.
     */
    private void open(String account, Runnable seed) {
        main = Ui.signIn(account, seed);
        feed = main.findViewById(R.id.listview_school_fragment);
        waitUntil("feed", () -> feed.getCount() > 2);
    }

    private View post(String title) {
        // Matching title plus "|" keeps "校园一角1" from matching the row "校园一角11|". null means no row
        // shows that title, which the delete test waits for.
        for (View row : rows(feed)) if (texts(row).contains(title + "|")) return row;
        return null;
    }

    private void tapIn(String post, int id) {
        post(post).findViewById(id).performClick();
    }

    private String feedText() {
        return String.join("\n", rowTexts(feed));
    }

    private static JsonArray replies(long post) {
        // Finds the album whose business_id is the given post id and returns its replies array.
        return st().find("albums", "business_id", post).getAsJsonArray("replies");
    }

    @Test
    public void tabShowsTilesBannerAndFeedNewestFirst_bannerOpensItsLink() {
        open("13800000002", () -> { });
        assertEquals("微官网|校园新闻|学生作品|每周食谱|", rowTexts(feed).get(0));
        // The first post, 李老师's, offers 删除 to this account; 王校长's post below has no delete.
        assertTrue(rowTexts(feed).get(1).matches("李老师\\|[^|]+\\|秋游照片\\|删除\\|分享.*"));
        assertTrue(rowTexts(feed).get(2).matches("王校长\\|[^|]+\\|开学典礼圆满举行\\|分享.*\\|李老师,1人觉得很赞\\|陈妈妈:孩子们很开心！\\|.*"));
        assertEquals(View.GONE, main.findViewById(R.id.public_head_in).getVisibility());
        // The banner's first child is its ViewPager, which holds two pages.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The page change settles only when the main looper idles, and page 1 is clicked after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(1).performClick();
        ActivityViewWebActivity web = follow(main, ActivityViewWebActivity.class);
        assertEquals(st().url() + "share/show/2", web.getIntent().getStringExtra("url"));
        assertEquals("读书月活动", web.getIntent().getStringExtra("title"));
        // The page's bridge is there once its web view is, and answers
        android.webkit.WebView view = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.webView1)).getView();
        // The bridge is named "adwebkit" and appears only after the page starts loading, so the
        // test polls for it.
        waitUntil("bridge", () -> shadowOf(view).getJavascriptInterface("adwebkit") != null);
        assertEquals(st().url() + "share/show/2", shadowOf(view).getLastLoadedUrl());
        ((JavaScriptInterface) shadowOf(view).getJavascriptInterface("adwebkit")).call("{\"method\":\"getAppSessionInfo\",\"param\":{}}");
        waitUntil("callback", () -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:callback("));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"accountId\":102"));
    }

    @Test
    public void loadsMoreAtTheEndAndReloadsOnReturn() {
        open("13800000002", () -> {
            // Adds eleven posts with ids 9001 to 9011, titled 校园一角1 to 校园一角11.
            for (int i = 1; i <= 11; i++) copy("albums", 5001, 9000 + i, "title", "校园一角" + i);
        });
        assertEquals(12, feed.getCount());
        // The first page includes 校园一角11 but stops before 校园一角1.
        assertTrue(feedText().contains("校园一角11|") && !feedText().contains("校园一角1|"));
        scrollToEnd(feed);
        scrollToEnd(feed);
        // Loading the older page brings in the rest of the copies and the original posts, for 15
        // rows.
        waitUntil("older page", () -> feed.getCount() == 15);
        assertTrue(feedText().contains("校园一角1|") && feedText().contains("开学典礼圆满举行|"));
        scrollToEnd(feed);
        // Once nothing older is left, the last row is this end-of-feed message and the count stays
        // at 15.
        waitUntil("end of feed", () -> feedText().endsWith("全部内容已经加载完成咯~|"));
        assertEquals(15, feed.getCount());
        copy("albums", 5001, 9100, "title", "新的风采");
        pauseResume(main);
        waitUntil("reload", () -> rowTexts(feed).get(1).contains("新的风采|"));
        // Reloading on resume returns to a single first page of 12 rows, now topped by the new
        // post.
        assertEquals(12, feed.getCount());
    }

    @Test
    public void likeUnlikeCommentReplyAndDeleteOwnCommentOnly() {
        open("13800000002", () -> { });
        tapIn("秋游照片", R.id.item_babyshow_layout_praise);
        waitUntil("liked", () -> texts(post("秋游照片")).contains("李老师,1人觉得很赞|"));
        // A like is stored as the post's only reply, with reply_type 1 and sender_id 102.
        assertEquals(1, replies(5002).get(0).getAsJsonObject().get("reply_type").getAsInt());
        assertEquals(102, replies(5002).get(0).getAsJsonObject().get("sender_id").getAsLong());
        tapIn("秋游照片", R.id.item_babyshow_layout_praise);
        waitUntil("unliked", () -> !texts(post("秋游照片")).contains("觉得很赞"));
        // Unliking removes that reply row, so the post has no replies left.
        assertEquals(0, replies(5002).size());

        tapIn("开学典礼圆满举行", R.id.item_babyshow_layout_comment);
        InputMessageView input = main.findViewById(R.id.inputview_school_show);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.getEditTextView().setText("场面真热闹");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("comment shown", () -> texts(post("开学典礼圆满举行")).contains("李老师:场面真热闹|"));
        // Sending a comment hides the input view again.
        assertEquals(View.GONE, input.getVisibility());

        ((ViewGroup) post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list)).getChildAt(0).performClick();
        assertEquals("回复陈妈妈:", input.getEditTextView().getHint().toString());
        input.getEditTextView().setText("谢谢家长");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("reply shown", () -> texts(post("开学典礼圆满举行")).contains("李老师回复陈妈妈:谢谢家长|"));
        JsonArray stored = replies(5001);
        // The new comment and reply follow the post's two existing replies at indexes 2 and 3. The
        // comment's receiver_id is 0 and the reply's is 104.
        assertEquals("场面真热闹 0", stored.get(2).getAsJsonObject().get("content").getAsString() + " " + stored.get(2).getAsJsonObject().get("receiver_id"));
        assertEquals("谢谢家长 104", stored.get(3).getAsJsonObject().get("content").getAsString() + " " + stored.get(3).getAsJsonObject().get("receiver_id"));

        RigidListView comments = post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list);
        // A long press on someone else's comment opens no dialog; the own comment at index 1 does,
        // and confirming deletes it.
        comments.getChildAt(0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        comments.getChildAt(1).performLongClick();
        confirm();
        waitUntil("own comment gone", () -> !texts(post("开学典礼圆满举行")).contains("场面真热闹"));
        assertEquals(3, replies(5001).size());
        // Business 6002 is still on the server, because only the own comment was deleted.
        assertNotNull(st().business(6002));
    }

    @Test
    public void aManagerDeletesAnyCommentAndPublishesASchoolShowPost() throws Exception {
        // This account may delete a comment it did not write: confirming the long press removes
        // business 6002 from the server.
        open("13800000001", () -> { });
        ((ViewGroup) post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list)).getChildAt(0).performLongClick();
        confirm();
        waitUntil("parent's comment gone", () -> st().business(6002) == null);

        // performClick returns true only when the header button had a click listener to run.
        assertTrue(showTab(main, MainPubSchoolFragment.class).getView().findViewById(R.id.public_head_in).performClick());
        RecordActivity record = follow(main, RecordActivity.class);
        assertEquals(RecordActivity.PublishType.SCHOOL_SHOW, record.getIntent().getSerializableExtra("businesstype"));
        type(record, R.id.edittext_record, "升旗仪式");
        addPhotos(record, picture("flag.png"));
        click(record, R.id.public_head_in);
        waitUntil("published", record::isFinishing);
        JsonArray albums = st().table("albums");
        JsonObject added = albums.get(albums.size() - 1).getAsJsonObject();
        // The new album is stored with its title, type 7 and one picture URL.
        assertEquals("升旗仪式 7 1", added.get("title").getAsString() + " " + added.get("type") + " " + added.getAsJsonArray("picture_urls").size());
        pauseResume(main);
        // After resuming, the new post is at the top of the feed under 王校长.
        waitUntil("new post on top", () -> rowTexts(feed).get(1).matches("王校长\\|[^|]+\\|升旗仪式\\|.*"));
    }

    @Test
    public void deletesOwnPostSharesAndDownloadsTheVideo() {
        String base = st().url();
        // The copied post gets a video URL, so its row offers a download.
        open("13800000002", () -> copy("albums", 5002, 9200, "title", "合唱比赛").getAsJsonArray("video_urls").add(base + "files/b/choir.mp4"));
        tapIn("秋游照片", R.id.item_babyshow_layout_share);
        // Sharing uses the share/albumn/5002 URL and the small image from files/s/.
        assertEquals(base + "share/albumn/5002", MemorySocialService.lastShared.targetUrl);
        assertEquals(base + "files/s/trip1.jpg", MemorySocialService.lastShared.image.url);
        tapIn("合唱比赛", R.id.item_babyshow_layoutdownload);
        // Download opens a confirm screen that is given the video URL.
        assertEquals(base + "files/b/choir.mp4", follow(main, DownLoadConfirmActivity.class).getIntent().getStringExtra("url"));

        tapIn("秋游照片", R.id.item_babyshow_layoutdelete);
        confirm();
        waitUntil("post gone", () -> post("秋游照片") == null);
        // Deleting one's own post removes business 5002 from the server and shows the
        // delete-success toast.
        assertNull(st().business(5002));
        assertEquals(main.getString(R.string.delete_success), lastToast());
    }
}
