/*
 * Shows a website inside the app. onCreate binds the header views, sets the title from pageTitle
 * (supplied by the base activity) and hides the right header button. It then loads the URL in a
 * com.tencent.smtt WebView with JavaScript, DOM storage and wide viewport enabled. The back arrow
 * and the system back both go through onBackPressed, which steps back through the web history
 * first, and onDestroy releases the WebView.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.util.Macro;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The school's official website (Macro.MicroOfficialWebsite) under the module name passed as
 * "pageTitle"; links open in place and back walks the page history before closing.
 */
public class MainFunHomeActivity extends BasicAppCompatActivity {

    @BindView(R.id.fun_home_webview)
    WebView webView;
    @BindView(R.id.public_head_back)
    ImageView publicTitleLeft;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fun_home);
        ButterKnife.bind(this);
        publicHeadTitle.setText(pageTitle);
        publicTitleRight.setVisibility(View.GONE);
        publicTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the header arrow also walks the page history
                // before closing.
                onBackPressed();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets pages that keep data in localStorage work.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When no module title was passed, the page's own title fills the header after
                // each load; a passed title is never replaced.
                if (TextUtils.isEmpty(pageTitle) && publicHeadTitle != null) {
                    publicHeadTitle.setText(view.getTitle());
                }
            }
        });
        webView.loadUrl(Macro.MicroOfficialWebsite);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed here so the WebView does not outlive the screen.
        webView.destroy();
        super.onDestroy();
    }
}
