/*
 * Shows a page from the "url" extra in a Tencent X5 WebView, under a header titled from the
 * "title" extra, with a back button that finishes the activity. When the "isShare" extra is true,
 * the header gets a share action that passes the thumbnail, url and title to SocialShareService
 * and opens the share panel. A progress layout is shown once loading starts and is hidden by the
 * client's onPageFinished callback.
 */
package com.norvonix.primary.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.service.share.SocialShareService;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

@SuppressLint("NewApi")
public class WebViewActivity extends BasicAppCompatActivity {
	private WebView mWebView;
	private ImageView mBtnBack;
	private RelativeLayout layoutProgress = null;
    private boolean isShare = false;
    private TextView share;
    private SocialShareService shareService;
    /**
     * Stays -1 when the caller supplies no "shareType" extra.
     */
    private int shareType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_web);
        final String title = getIntent().getStringExtra("title");
        final String url = getIntent().getStringExtra("url");
        isShare = getIntent().getBooleanExtra("isShare", false);
        shareType = getIntent().getIntExtra("shareType", -1);
        // The share service is created only in this branch, which is the only place its click
        // listener is attached, so the listener never sees a null service.
        if (isShare) {
            shareService = new SocialShareService(this).configDefaultPlatform();
            final String thumbUrl = getIntent().getStringExtra("shareThumb");
            super.initLayout(title, true, true, "分享");
            share = (TextView) findViewById(R.id.public_head_in);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same title is passed as both of the last two arguments.
                    shareService.shareImgAndLink(thumbUrl, url, title, title);
                    shareService.openShare(WebViewActivity.this, false);
                }
            });
        } else {
            super.initLayout(title, true, false, "电子门卡");
        }
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		layoutProgress = (RelativeLayout)this.findViewById(R.id.layout_progress);

		mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        // onPageFinished runs for every finished load, so later navigations inside the page also
        // leave the progress layout hidden.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                layoutProgress.setVisibility(View.GONE);
            }

        });
        mWebView.loadUrl(url);

		// The layout is shown right after loadUrl is started. The finish callback arrives later,
		// so it hides the layout after this line.
		layoutProgress.setVisibility(View.VISIBLE);
	}



}
