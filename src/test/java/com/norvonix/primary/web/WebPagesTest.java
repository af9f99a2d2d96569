/*
 * Robolectric tests open the generic web page in three ways (a ywt order reached through the
 * JavaScript bridge, a URL, and raw HTML) and check what its shadow web view loaded and whether
 * the header bar shows. The help test checks the help URL and that the progress overlay hides once
 * the page finishes. Both tests unwrap the com.tencent.smtt WebView so Robolectric's shadow can
 * read it.
 */
package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.HelpWebViewActivity;
import com.norvonix.primary.activity.WebViewCommonActivity;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.new_web_modular.JSInteractive;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generic web page's three starters and the help page;
 * ActivityViewWebActivity's bridge: school.SchoolTabTest, reached from the school tab's banner. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * getView gives the platform view inside the com.tencent.smtt WebView. The cast to
     * android.webkit.WebView is what lets shadowOf return a ShadowWebView, and it throws
     * ClassCastException if the inner view is of another type.
     */
    static android.webkit.WebView web(Activity a, int id) {
        return (android.webkit.WebView) ((WebView) a.findViewById(id)).getView();
    }

    @Test
    public void commonPageLoadsByGetPostOrText() {
        NewWebModularActivity page = JsBridgeTest.page();
        // Calling the object registered under the JavaScript name adwebkit acts as the page's
        // script would, without running any script.
        JSInteractive bridge = (JSInteractive) shadowOf(JsBridgeTest.web(page)).getJavascriptInterface("adwebkit");
        bridge.call(JsBridgeTest.signed("pay", 0, "{\"productId\":2,\"productNum\":3,\"channel\":\"ywt_pay\"}"));
        WebViewCommonActivity post = AppTestSupport.follow(page, WebViewCommonActivity.class);
        // Robolectric's web view records no POST: the page holds the ywt order to post
        assertTrue(post.getIntent().getStringExtra("urlKey").endsWith("ywt/pay"));
        assertTrue(post.getIntent().getStringExtra("dateKey").contains("\"amount\":\"3.0\""));
        // Null here means the order page made no GET load of any URL.
        assertEquals(null, shadowOf(web(post, R.id.webview)).getLastLoadedUrl());

        // The trailing flag decides the header bar: true here must leave public_head_in visible,
        // and false in the text case below must leave it gone.
        WebViewCommonActivity.startWebViewActivity(page, "通知", "http://school.example/a.html", true);
        WebViewCommonActivity get = AppTestSupport.follow(page, WebViewCommonActivity.class);
        assertEquals("http://school.example/a.html", shadowOf(web(get, R.id.webview)).getLastLoadedUrl());
        assertEquals("通知", ((android.widget.TextView) get.findViewById(R.id.public_head_title)).getText().toString());
        assertEquals(View.VISIBLE, get.findViewById(R.id.public_head_in).getVisibility());

        WebViewCommonActivity.startWebViewActivityForText(page, null, "<p>你好</p>", false);
        WebViewCommonActivity text = AppTestSupport.follow(page, WebViewCommonActivity.class);
        assertEquals("<p>你好</p>", shadowOf(web(text, R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, text.findViewById(R.id.public_head_in).getVisibility());
    }

    @Test
    public void helpPageShowsTheHelpUrl() {
        AppTestSupport.signIn("13800000002", "Abc12345");
        HelpWebViewActivity help = Robolectric.buildActivity(HelpWebViewActivity.class).setup().get();
        android.webkit.WebView helpWeb = web(help, R.id.help_webview);
        assertEquals(Macro.fetchHelpUrl, shadowOf(helpWeb).getLastLoadedUrl());
        assertEquals(View.VISIBLE, help.findViewById(R.id.layout_progress).getVisibility());
        // Robolectric never finishes a load, so onPageFinished is called on the page's own
        // WebViewClient by hand; the overlay must hide only after that call.
        shadowOf(helpWeb).getWebViewClient().onPageFinished(helpWeb, Macro.fetchHelpUrl);
        assertEquals(View.GONE, help.findViewById(R.id.layout_progress).getVisibility());
    }
}
