package com.norvonix.primary.school;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.school.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.RigidListView;
import com.umeng.socialize.controller.MemorySocialService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolTabTest {
    private MainActivity main;
    private ListView feed;

    private void open(String account) {
        open(account, () -> { });
    }

    private void open(String account, Runnable seed) {
        main = Ui.signIn(account, seed);
        MainPubSchoolFragment tab = (MainPubSchoolFragment) main.getSupportFragmentManager().findFragmentByTag(main.mTabHost.getCurrentTabTag());
        feed = tab.getView().findViewById(R.id.listview_school_fragment);
        waitUntil("feed", () -> feed.getAdapter().getCount() > 2);
    }

    private View post(String title) {
        for (View row : rows(feed)) if (texts(row).contains(title + "|")) return row;
        return null;
    }

    private String shown() {
        return String.join("\n", rowTexts(feed));
    }

    private static JsonObject row(String table, long id) {
        return st().find(table, "business_id", id);
    }

    private static JsonObject album(long id, String title) {
        return new JsonParser().parse("{\"business_id\":" + id + ",\"business_key\":\"SCHOOL_SHOW\",\"type\":7,\"reference_id\":1001,"
                + "\"account_id\":101,\"title\":\"" + title + "\",\"publish_time\":\"2024-10-01 10:00:00\",\"picture_urls\":[],\"video_urls\":[],\"replies\":[]}").getAsJsonObject();
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void tabShowsTilesBannerAndFeedNewestFirst_bannerOpensItsLink() {
        open("13800000002");
        List<String> rows = rowTexts(feed);
        assertEquals("微官网|校园新闻|学生作品|每周食谱|", rows.get(0));
        assertTrue(rows.get(1).contains("秋游照片|"));
        assertTrue(rows.get(2).contains("开学典礼圆满举行|") && rows.get(2).contains("李老师,1人觉得很赞|陈妈妈:孩子们很开心！|"));
        assertEquals(View.GONE, main.findViewById(R.id.public_head_in).getVisibility());
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(1).performClick();
        ActivityViewWebActivity web = follow(main, ActivityViewWebActivity.class);
        assertEquals(st().url() + "share/show/2", web.getIntent().getStringExtra("url"));
        assertEquals("读书月活动", web.getIntent().getStringExtra("title"));
    }

    @Test
    public void loadsMoreAtTheEndAndReloadsOnReturn() {
        open("13800000002", () -> {
            for (int i = 1; i <= 11; i++) st().table("albums").add(album(9000 + i, "校园一角" + i));
        });
        assertEquals(10, feed.getAdapter().getCount() - 2);
        assertTrue(shown().contains("校园一角11|") && !shown().contains("校园一角1|"));
        scrollToEnd();
        waitUntil("older page", () -> feed.getAdapter().getCount() - 2 == 13);
        assertTrue(shown().contains("校园一角1|") && shown().contains("开学典礼圆满举行|"));
        scrollToEnd();
        waitUntil("end of feed", () -> shown().endsWith("全部内容已经加载完成咯~|"));
        st().table("albums").add(album(9100, "新的风采"));
        pauseResume(main);
        waitUntil("reload", () -> rowTexts(feed).get(1).contains("新的风采|"));
        assertEquals(10, feed.getAdapter().getCount() - 2);
    }

    private void scrollToEnd() {
        for (int i = 0; i < 100 && feed.getLastVisiblePosition() < feed.getCount() - 1; i++) feed.scrollListBy(200);
        ((AbsListView.OnScrollListener) feed).onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void likeUnlikeCommentAndReplyToAComment() {
        open("13800000002");
        post("秋游照片").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("liked", () -> texts(post("秋游照片")).contains("李老师,1人觉得很赞|"));
        JsonObject like = row("albums", 5002).getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals(1, like.get("reply_type").getAsInt());
        assertEquals(102, like.get("sender_id").getAsLong());
        post("秋游照片").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("unliked", () -> !texts(post("秋游照片")).contains("觉得很赞"));
        assertEquals(0, row("albums", 5002).getAsJsonArray("replies").size());

        post("开学典礼圆满举行").findViewById(R.id.item_babyshow_layout_comment).performClick();
        InputMessageView input = main.findViewById(R.id.inputview_school_show);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.getEditTextView().setText("场面真热闹");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("comment shown", () -> texts(post("开学典礼圆满举行")).contains("李老师:场面真热闹|"));
        assertEquals(View.GONE, input.getVisibility());

        RigidListView replies = post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list);
        replies.getChildAt(0).performClick();
        assertEquals("回复陈妈妈:", input.getEditTextView().getHint().toString());
        input.getEditTextView().setText("谢谢家长");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("reply shown", () -> texts(post("开学典礼圆满举行")).contains("李老师回复陈妈妈:谢谢家长|"));
        JsonArray stored = row("albums", 5001).getAsJsonArray("replies");
        JsonObject reply = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("谢谢家长", reply.get("content").getAsString());
        assertEquals(104, reply.get("receiver_id").getAsLong());
        assertEquals(0, stored.get(stored.size() - 2).getAsJsonObject().get("receiver_id").getAsLong());
    }

    @Test
    public void aTeacherDeletesOwnCommentsOnly() {
        open("13800000002", () -> row("albums", 5001).getAsJsonArray("replies").add(new JsonParser().parse(
                "{\"reply_id\":6003,\"reply_type\":2,\"sender_id\":102,\"receiver_id\":0,\"content\":\"老师的话\",\"reply_time\":\"2024-09-01 11:00:00\"}")));
        RigidListView replies = post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list);
        replies.getChildAt(0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        replies.getChildAt(1).performLongClick();
        confirm();
        waitUntil("own comment gone", () -> !texts(post("开学典礼圆满举行")).contains("老师的话"));
        assertNull(st().business(6003));
        assertNotNull(st().business(6002));
    }

    @Test
    public void aManagerDeletesAnyCommentAndPublishesASchoolShowPost() throws Exception {
        open("13800000001");
        ((RigidListView) post("开学典礼圆满举行").findViewById(R.id.item_babyshow_reply_list)).getChildAt(0).performLongClick();
        confirm();
        waitUntil("parent's comment gone", () -> st().business(6002) == null);

        click(main, R.id.public_head_in);
        RecordActivity record = follow(main, RecordActivity.class);
        assertEquals(RecordActivity.PublishType.SCHOOL_SHOW, record.getIntent().getSerializableExtra("businesstype"));
        type(record, R.id.edittext_record, "升旗仪式");
        addPhotos(record, picture("flag.png"));
        click(record, R.id.public_head_in);
        waitUntil("published", record::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        JsonArray albums = st().table("albums");
        JsonObject added = albums.get(albums.size() - 1).getAsJsonObject();
        assertEquals("升旗仪式", added.get("title").getAsString());
        assertEquals(7, added.get("type").getAsInt());
        assertEquals(1, added.getAsJsonArray("picture_urls").size());
        pauseResume(main);
        waitUntil("new post on top", () -> rowTexts(feed).get(1).contains("王校长|") && rowTexts(feed).get(1).contains("升旗仪式|"));
    }

    @Test
    public void deletesOwnPostSharesAndDownloadsTheVideo() {
        JsonObject video = album(9200, "合唱比赛");
        String base = st().url();
        video.getAsJsonArray("picture_urls").add(base + "files/b/choir.jpg");
        video.getAsJsonArray("video_urls").add(base + "files/b/choir.mp4");
        open("13800000002", () -> st().table("albums").add(video));
        assertFalse(texts(post("开学典礼圆满举行")).contains("删除|"));

        post("秋游照片").findViewById(R.id.item_babyshow_layout_share).performClick();
        assertEquals(base + "share/albumn/5002", MemorySocialService.lastShared.targetUrl);
        assertEquals(base + "files/s/trip1.jpg", MemorySocialService.lastShared.image.url);
        post("合唱比赛").findViewById(R.id.item_babyshow_layoutdownload).performClick();
        assertEquals(base + "files/b/choir.mp4", follow(main, DownLoadConfirmActivity.class).getIntent().getStringExtra("url"));

        post("秋游照片").findViewById(R.id.item_babyshow_layoutdelete).performClick();
        confirm();
        waitUntil("post gone", () -> post("秋游照片") == null);
        assertNull(row("albums", 5002));
        assertEquals(main.getString(R.string.delete_success), lastToast());
    }
}
