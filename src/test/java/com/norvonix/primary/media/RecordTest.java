/*
 * Tests of the class-space publish screen, reached through Media.record(), for text with photos, a
 * recorded video with its cover, and a picked video passed through the trimmer, plus the video
 * notice screen. published() taps publish, waits for the screen to finish, and checks the success
 * toast and the RESULT_OK code. It then takes the newest albums row and checks that it has type 2
 * and the current class id. served() fetches a stored URL from the backend to show that the upload
 * is kept and readable.
 */
package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityPubVideoConfirmActivity;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.video_compression.ActivityVideoTrimmer;
import com.norvonix.primary.video_record.CustomRecordActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Assumes the newest albums row is the post just made, so content must already be entered
     * before it is called.
     */
    private static JsonObject published(RecordActivity record) {
        click(record, R.id.public_head_in);
        waitUntil("published", record::isFinishing);
        assertEquals("发布成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        JsonArray albums = st().table("albums");
        JsonObject post = albums.get(albums.size() - 1).getAsJsonObject();
        assertEquals(2, post.get("type").getAsInt());
        assertEquals((long) UserDataManager.getInstance().getCurrentClassid(), post.get("reference_id").getAsLong());
        return post;
    }

    /**
     * Opens the URL exactly as the backend stored it in JSON and reads the whole body.
     */
    private static byte[] served(JsonArray urls, int i) throws Exception {
        try (InputStream in = new URL(urls.get(i).getAsString()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aTeacherPublishesTextWithPhotosAndTheServerKeepsThem() throws Exception {
        RecordActivity record = record(signIn("13800000002", "Abc12345"));
        click(record, R.id.public_head_in);
        // Publishing with nothing entered is refused with "请输入内容".
        assertEquals("请输入内容", lastToast());

        Intent picker = add(record, "图片");
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's limit shrinks by the number already chosen: 50 at first, and 50 − 2 = 48
        // after two photos.
        assertEquals(50, picker.getIntExtra("MAX_COUNT", 0));
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(file("a.png").getPath(), file("b.png").getPath()));
        answer(record, picker, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        assertEquals(48, add(record, "图片").getIntExtra("MAX_COUNT", 0));
        type(record, R.id.edittext_record, "春游照片");
        JsonObject post = published(record);
        assertEquals("春游照片", post.get("description").getAsString());
        assertEquals(2, post.getAsJsonArray("picture_urls").size());
        assertEquals(0, post.getAsJsonArray("video_urls").size());
        assertTrue(served(post.getAsJsonArray("picture_urls"), 1).length > 0);
    }

    @Test
    public void aTeacherPublishesARecordedVideoWithItsCover() throws Exception {
        RecordActivity record = record(signIn("13800000002", "Abc12345"));
        Intent recorder = add(record, "拍摄视频");
        assertEquals(CustomRecordActivity.class.getName(), recorder.getComponent().getClassName());
        File video = file("clip.mp4");
        answer(record, recorder, new Intent().putExtra("video_path", video.getPath()).putExtra("pic_path", file("clip.png").getPath()));
        // A recorded video replaces the photo grid with the video preview.
        assertEquals(View.VISIBLE, record.findViewById(R.id.record_video_layout).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.addview_recycler_view).getVisibility());
        click(record, R.id.record_video_layout);
        assertEquals("file://" + video.getPath(), follow(record, VideoActivity.class).getIntent().getStringExtra("url"));
        type(record, R.id.edittext_record, "运动会");
        JsonObject post = published(record);
        assertEquals(1, post.getAsJsonArray("video_urls").size());
        // One video plus one picture, which is the cover from pic_path; the served video has the
        // same 2048 bytes as the local file.
        assertEquals(1, post.getAsJsonArray("picture_urls").size());
        assertEquals(video.length(), served(post.getAsJsonArray("video_urls"), 0).length);
    }

    @Test
    public void aTeacherPublishesAPickedVideoAfterTheTrimmer() throws Exception {
        RecordActivity record = record(signIn("13800000002", "Abc12345"));
        shadowOf(record.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = file("picked.mp4");
        // Gives the shadow metadata retriever a frame at time 1000 for this path, so reading a
        // frame from the picked file returns a bitmap.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Intent chooser = add(record, "本地视频");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        answer(record, chooser, new Intent().setData(Uri.fromFile(video)));
        ActivityVideoTrimmer trimmer = follow(record, ActivityVideoTrimmer.class);
        assertEquals(video.getPath(), trimmer.getIntent().getStringExtra(RecordActivity.EXTRA_VIDEO_PATH));
        withText(trimmer.getWindow().getDecorView(), "保存").performClick();
        assertTrue(trimmer.isFinishing());
        // The trimmer's result is delivered to the publish screen as the answer to the trimmer's
        // own intent.
        answer(record, trimmer.getIntent(), shadowOf(trimmer).getResultIntent());
        type(record, R.id.edittext_record, "合唱");
        JsonObject post = published(record);
        assertEquals(video.length(), served(post.getAsJsonArray("video_urls"), 0).length);
        // No cover is supplied by hand, yet the post carries one picture.
        assertEquals(1, post.getAsJsonArray("picture_urls").size());
    }

    @Test
    public void theVideoNoticeShowsAndClosesOnCancel() {
        // Built with no intent at all.
        ActivityPubVideoConfirmActivity notice = Robolectric.buildActivity(ActivityPubVideoConfirmActivity.class).setup().get();
        assertNotNull(withText(notice.getWindow().getDecorView(), "发布视频"));
        click(notice, R.id.btn_cancle);
        assertTrue(notice.isFinishing());
    }
}
