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
import com.norvonix.primary.R;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.albumn.ClassSpaceActivity;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.view.InputMessageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import com.umeng.socialize.controller.MemorySocialService;

@RunWith(RobolectricTestRunner.class)
public class ClassSpaceTest {
    private ClassSpaceActivity space;
    private ListView feed;

    private void open(String account, Runnable seed) {
        space = (ClassSpaceActivity) CourseTest.module(account, "班级空间", ClassSpaceActivity.class, seed);
        feed = space.findViewById(R.id.listview_class_show);
        waitUntil("feed", () -> post("今天的手工课") != null);
    }

    private View post(String title) {
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            if (withText(row, title) != null) return row;
        }
        return null;
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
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
        shadowOf(space).receiveResult(new Intent(space, RecordActivity.class), Activity.RESULT_OK, null);
        waitUntil("new post", () -> post("今天学写字") != null);
        int first = feed.getHeaderViewsCount();
        assertNotNull(withText(feed.getAdapter().getView(first, null, feed), "今天学写字"));
    }

    @Test
    public void aParentLikesCommentsPlaysAndDownloadsThePostsVideo() {
        String video = st().url() + "files/b/craft.mp4";
        open("13900000004", () -> st().find("albums", "business_id", 5003).getAsJsonArray("video_urls").add(video));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("liked", () -> texts(post("今天的手工课")).contains("觉得很赞|"));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_comment).performClick();
        InputMessageView input = space.findViewById(R.id.inputview_class_show);
        input.getEditTextView().setText("做得真好");
        input.findViewById(R.id.input_send).performClick();
        waitUntil("comment shown", () -> texts(post("今天的手工课")).contains(":做得真好|"));
        JsonArray replies = st().find("albums", "business_id", 5003).getAsJsonArray("replies");
        assertEquals(2, replies.size());

        assertEquals(View.VISIBLE, post("今天的手工课").findViewById(R.id.video_player).getVisibility());
        post("今天的手工课").findViewById(R.id.item_babyshow_layoutdownload).performClick();
        assertEquals(video, follow(space, DownLoadConfirmActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aTeacherUnlikesSharesAndDeletesAPost() {
        open("13800000002", () -> { });
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("liked", () -> texts(post("今天的手工课")).contains("李老师,1人觉得很赞|"));
        post("今天的手工课").findViewById(R.id.item_babyshow_layout_praise).performClick();
        waitUntil("unliked", () -> !texts(post("今天的手工课")).contains("觉得很赞"));
        assertEquals(0, st().find("albums", "business_id", 5003).getAsJsonArray("replies").size());

        post("今天的手工课").findViewById(R.id.item_babyshow_layout_share).performClick();
        assertEquals(st().url() + "share/albumn/5003", MemorySocialService.lastShared.targetUrl);
        post("今天的手工课").findViewById(R.id.item_babyshow_layoutdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("post gone", () -> post("今天的手工课") == null);
        assertNull(st().business(5003));
    }
}
