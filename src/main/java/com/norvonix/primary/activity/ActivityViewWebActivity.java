/*
 * Shows a web page in a QbSdk WebView, with the header title, the URL and the share options taken
 * from the starting Intent. onCreate reads the extras and wires the header. It then builds the
 * WebView in initView, either at once when the QbSdk core is already initialised or from the
 * pre-init callback once its view setup finishes. Links the page follows load in the same view and
 * switch the header to that page's own title. The header back button and the hardware back key
 * step back through the web history before they leave the activity.
 */
package com.norvonix.primary.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.service.share.SocialShareService;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.Serializable;

/**
 * 添加网页--item
 *      isShare--是否需要开启分享
 */
public class ActivityViewWebActivity extends BasicAppCompatActivity {

    /**
     * Header text and share title; for STUDENT_WORK shares initView appends a suffix to it.
     */
    private String title = "";
    /**
     * The page loaded first; for STUDENT_WORK and SCHOOL_NEWS shares "&share=true" is appended
     * only after the load, so only the shared link carries it.
     */
    private String url = "";

    private ImageView mBtnBack;
    private TextView public_head_title;
    /**
     * Loading overlay, toggled by the progress callback set up in initView.
     */
    private RelativeLayout layoutProgress = null;
    private SocialShareService shareService;
    private TextView share;
    private ShareType shareType;

    private boolean isShare = false;

    private WebView mWebView;
    /**
     * Set in onPause once the WebView exists, so onResume resumes only a view that was really
     * paused.
     */
    private boolean pause = false;
    /**
     * Stays false until the first link is followed inside the view; onPageFinished checks it
     * before replacing the header title.
     */
    private boolean navigated = false;
    /**
     * Sent as the serializable "shareType" extra; it chooses how title and url are changed before
     * sharing.
     */
    public enum ShareType implements Serializable{
        STUDENT_WORK, SCHOOL_NEWS, SCHOOL_PIC
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        title = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");
        isShare = this.getIntent().getBooleanExtra("isShare", false);
        shareType = (ShareType) this.getIntent().getSerializableExtra("shareType");
        setView();
        // Must be found before initView runs, because onProgressChanged shows and hides this
        // layout as soon as loading starts.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("app", " onViewInitFinished is " + arg0);
                initView();
            }
        };
        // The WebView is set up only once the core is ready: at once if it already is, else from
        // onViewInitFinished, whatever boolean that reports.
        if(!QbSdk.isTbsCoreInited()){
            QbSdk.preInit(getApplicationContext(), cb);
        }else{
            initView();
        }
    }

    private void setView() {
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mWebView is null until initView has run, so before then the back button just
                // closes the screen.
                if(mWebView != null && mWebView.canGoBack()){
                    webViewGoBack();
                }else{
                    finish();
                }
            }
        });
        this.public_head_title = (TextView) findViewById(R.id.public_head_title);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    public void initView() {
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts reach this object under the name "adwebkit"; it is also kept in the
        // javaScriptInterface field.
        mWebView.addJavascriptInterface(javaScriptInterface = new JavaScriptInterface(this, mWebView) { }, "adwebkit");

        // Loads the URL as received; the share branch below changes url only after this call.
        mWebView.loadUrl(url);

        if(isShare){
            shareService = new SocialShareService(this).configDefaultPlatform();
            super.initLayout(title, true, true, "分享");
            // Kept final so the share click listener can capture it; it is null when the extra is
            // absent.
            final String thumbUrl = this.getIntent().getStringExtra("shareThumb");
            switch (shareType) {
                case STUDENT_WORK:
                    title+="的幼儿作品";
                    url += "&share=true";
                    break;
                case SCHOOL_NEWS:
                    url += "&share=true";
                    break;
                case SCHOOL_PIC:

                    break;
            }
            share = (TextView) findViewById(R.id.public_head_in);
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareService.shareImgAndLink(thumbUrl, url, "", title);
                    shareService.openShare(ActivityViewWebActivity.this, false);
                }
            });

        }else{
            super.initLayout(title, true, false, "");
        }

        // Replaces the plain client set above. Each link first goes to Util.openOutsideLink, and
        // only links it does not take are loaded in this view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前WebView中打开链接
                if (Util.openOutsideLink(ActivityViewWebActivity.this, url)) {
                    return true;
                }
                // Returning true after loading keeps the navigation inside this view; setting
                // navigated makes the next onPageFinished show the new page's title.
                view.loadUrl(url);
                navigated = true;
                return true;
            }
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The caller's title stays on the first page; a followed link shows its own title.
                if (navigated) {
                    public_head_title.setText(webView.getTitle());
                }
            }


        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // progress runs 0..100 while the window progress bar takes 0..10000, hence the ×100,
            // e.g. 45 becomes 4500; the overlay is shown on each update and hidden at 100.
            public void onProgressChanged(WebView view, int progress) {
                setTitle("页面加载中，请稍候..." + progress + "%");
                setProgress(progress * 100);
                showObtaining();
                if(progress == 100){
                    dismissObtaining();
                }
            }
        });
    }

    private void showObtaining(){
        layoutProgress.setVisibility(View.VISIBLE);
    }
    private void dismissObtaining(){
        layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Stops script timers and page activity while the screen is hidden.
            mWebView.pauseTimers();
            mWebView.onPause();
            pause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.resumeTimers();
        }
        // The view's onResume runs only after a matching onPause, as tracked by pause.
        if (mWebView != null && pause) {
            mWebView.resumeTimers();
            mWebView.onResume();
            pause = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history to go back to, the back key steps back a page and consumes the event;
        // otherwise default handling leaves the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
                webViewGoBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    private void webViewGoBack(){
        mWebView.goBack();
    }
    /**
     * Script bridge created in initView; null until then.
     */
    private JavaScriptInterface javaScriptInterface;
}
