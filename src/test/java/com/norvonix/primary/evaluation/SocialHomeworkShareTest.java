package com.norvonix.primary.evaluation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.homework.SocialHomeworkWebActivity;
import com.norvonix.primary.server.BackendServer;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.controller.MemorySocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 of issue 10: the social homework page shares what it shows; after a publish it reloads. */
@RunWith(RobolectricTestRunner.class)
public class SocialHomeworkShareTest {

    @Test
    public void pageSharesItsLinkAndReloadsAfterAPublish() {
        SocialHomeworkWebActivity page = EvaluationTest.module("13800000002", "tShuangShiHomework", SocialHomeworkWebActivity.class);
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) page.findViewById(R.id.WebView)).getView();
        // the X5 pre-init calls back on the main looper; only then is the page loaded, with its client
        AppTestSupport.waitUntil("page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = BackendServer.start().state().url() + "shuangshi/index.html?classId=2001&studentId=0&catId=50";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        AppTestSupport.click(page, R.id.public_head_in);
        assertEquals("分享链接为空", AppTestSupport.lastToast());

        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        AppTestSupport.click(page, R.id.public_head_in);
        assertEquals(url + "&share=true", MemorySocialService.lastShared.targetUrl);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());

        shadowOf(web).getWebViewClient().onPageStarted(web, url + "&page=2", null);
        page.onActivityResult(12, Activity.RESULT_OK, null);
        assertEquals(url + "&page=2", shadowOf(web).getLastLoadedUrl());
    }
}
