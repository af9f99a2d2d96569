/*
 * Runs one long scenario through SocialHomeworkWebActivity, opened with the shared module helper
 * from EvaluationTest. It drives the underlying Android WebView of the X5 view through its shadow,
 * calling the client's onPageStarted directly to set the current URL. Sharing and reloading both
 * use the URL from the latest onPageStarted call, not the last loaded one.
 */
package com.norvonix.primary.evaluation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.homework.SocialHomeworkWebActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.xrichtext.EditPage;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.controller.MemorySocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The social homework page shares what it shows, publishes a picture through EditPage and reloads on its result. */
@RunWith(RobolectricTestRunner.class)
public class SocialHomeworkShareTest {

    @Test
    public void pageSharesItsLinkThenPublishesAPictureThroughTheEditorAndReloads() throws Exception {
        SocialHomeworkWebActivity page = EvaluationTest.module("13800000002", "tShuangShiHomework", SocialHomeworkWebActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) page.findViewById(R.id.WebView)).getView();
        // the X5 pre-init calls back on the main looper; only then is the page loaded, with its client
        AppTestSupport.waitUntil("page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The expected address is built from the backend's base URL and must equal the first load.
        String url = BackendServer.start().state().url() + "shuangshi/index.html?classId=2001&studentId=0&catId=50";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        AppTestSupport.click(page, R.id.public_head_in);
        // A URL has loaded, but before any onPageStarted call there is no share link and a toast
        // says so.
        assertEquals("分享链接为空", AppTestSupport.lastToast());

        // Once onPageStarted records the URL, sharing uses it with share=true appended and opens a
        // chooser.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        AppTestSupport.click(page, R.id.public_head_in);
        assertEquals(url + "&share=true", MemorySocialService.lastShared.targetUrl);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());

        // A second page start with page=2 becomes the URL that the reload later returns to.
        shadowOf(web).getWebViewClient().onPageStarted(web, url + "&page=2", null);
        View fab = page.findViewById(R.id.record_choose_fab);
        AppTestSupport.waitUntil("publish button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // peek leaves the intent for follow, and it is kept to hand the editor's result back to
        // the page.
        Intent opened = shadowOf(page).peekNextStartedActivity();
        EditPage edit = AppTestSupport.follow(page, EditPage.class);
        // The editor checks the title first, then requires text or a picture.
        AppTestSupport.click(edit, R.id.public_head_in);
        assertEquals("请填写标题", AppTestSupport.lastToast());
        AppTestSupport.type(edit, R.id.edit_page_title, "手抄报");
        AppTestSupport.click(edit, R.id.public_head_in);
        assertEquals("请填写内容或添加图片", AppTestSupport.lastToast());

        RecyclerView photos = edit.findViewById(R.id.edit_page_photos);
        // Tapping the first photo cell starts the picker for result. The reply carries a real PNG
        // written to disk, so the upload has a file to read.
        EvaluationTest.row(photos, 0).findViewById(R.id.iv_photo).performClick();
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "paper.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(pic.getAbsolutePath());
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, picked));
        // Adding the picked picture brings the photo list to two cells.
        assertEquals(2, photos.getAdapter().getItemCount());
        AppTestSupport.click(edit, R.id.public_head_in);
        AppTestSupport.waitUntil("published", edit::isFinishing);
        // The new post is expected at index 2, after the rows already in the table, with its
        // title, a PNG cover and the class id.
        JsonObject post = BackendServer.start().state().table("catcontents").get(2).getAsJsonObject();
        assertEquals("手抄报", post.get("title").getAsString());
        assertEquals(true, post.get("cover_url").getAsString().endsWith(".png"));
        assertEquals(2001, post.get("class_id").getAsLong());

        // Until the result arrives the last load is still the first URL; afterwards the page
        // reloads the latest page-start URL.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(page).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(url + "&page=2", shadowOf(web).getLastLoadedUrl());

        // a link to another site goes to the browser, away from the page's bridge; the server's pages stay
        while (shadowOf(page).getNextStartedActivity() != null) { }
        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a.html"));
        assertEquals("https://example.org/a.html", shadowOf(page).getNextStartedActivity().getDataString());
        // A page on the backend server returns false, so it loads inside the WebView.
        assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&page=3"));
    }
}
