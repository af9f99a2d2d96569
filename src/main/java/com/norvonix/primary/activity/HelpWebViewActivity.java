/*
 * Binds the two view fields with ButterKnife, which must happen after setContentView and before
 * the fields are touched. It then enables JavaScript and loads the page in the com.tencent.smtt
 * WebView.
 */
package com.norvonix.primary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Macro;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/** The help page (Macro.fetchHelpUrl); the progress layer shows until the page has loaded. */
public class HelpWebViewActivity extends Activity {
    @BindView(R.id.help_webview) WebView webView;
    @BindView(R.id.layout_progress) RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web_view);
        ButterKnife.bind(this);
        progressLayout.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only hides the layer; nothing here shows it again, so later page loads run
                // without it.
                progressLayout.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(Macro.fetchHelpUrl);
    }
}
