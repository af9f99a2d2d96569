/*
 * Shows a titled screen whose WebView loads the url passed in the launching Intent, with a
 * progress overlay. onCreate reads title and url before initView because initView uses both for
 * the header and the load. layoutProgress is looked up after initView has started the load, and
 * the chrome client dereferences it in every progress callback. The overlay is shown on each
 * progress update and hidden when progress reaches 100.
 */
package com.norvonix.primary.achievement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class TestWebActivity extends BasicActivity {
    
    private ImageView mBtnBack;
    private WebView mWebView;
    
    private String title = "";
    private String url = "";
    private RelativeLayout layoutProgress = null ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_web);
        
        // Both extras are null when the launching Intent omits them.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        
        initView();
        
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        
    }

    public void initView() {
    	super.initLayout(title, true, false, "");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setWebViewClient(new WebViewClient());
        WebViewSetting();
        setWebChromeClient();
        mWebView.pauseTimers();
        // Resuming right after pausing leaves JavaScript timers running before the page load
        // starts.
        mWebView.resumeTimers();
        mWebView.loadUrl(url);
    }
    
    private void setWebChromeClient(){
    	mWebView.setWebChromeClient(new WebChromeClient() {
    		// 展示加载进度
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Changes the window title, e.g. to "页面加载中，请稍候...45%" at progress 45; at 100 it is
				// reset to the app name.
				TestWebActivity.this.setTitle("页面加载中，请稍候..." + progress + "%");//加载进度  
                // WebView progress runs 0 to 100 and the Activity progress value runs 0 to 10000,
                // so 45 becomes 4500.
                TestWebActivity.this.setProgress(progress * 100);  //进度  
                // The overlay is made visible on every update, so it reappears if a later
                // navigation reports progress again.
                showObtaining();
                if (progress == 100) {
                	 TestWebActivity.this.setTitle(R.string.app_name);  
                	 layoutProgress.setVisibility(View.GONE);  //加载完之后隐藏  
                }
			}
    	});
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void WebViewSetting(){
    	 // 启用javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // 关闭webview中缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 开启 database storage API 功能
        webSettings.setDomStorageEnabled(true);//开启DOM
        webSettings.setDatabaseEnabled(true);//开启数据库

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true); //设置显示缩放按钮
        webSettings.setSupportZoom(true); //支持缩放
        
        webSettings.setAllowFileAccess(true);
        // The last call wins: this false overrides the true set above, so built-in zoom controls
        // end up off.
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }
    
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }
    
    private void dismissObtaining() {
    	layoutProgress.setVisibility(View.GONE);
    }
}
