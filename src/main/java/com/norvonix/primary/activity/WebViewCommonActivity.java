/*
 * Opens a Tencent X5 WebView in one of three modes chosen by intent extras: a POST of the "date"
 * string to the url, inline HTML from the "text" extra, or a plain GET of the url. The static
 * start methods build these intents. onCreate binds the views with Butter Knife and reads the
 * extras in initView, then defers all page setup to onX5CoreLoaded until the X5 core is ready. The
 * header shows the given title, or the page's own title once it loads if none was given. The share
 * label is hidden unless isShare is true.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class WebViewCommonActivity extends BasicAppCompatActivity {

    /**
     * These keys are shared by the start methods and initView. A mismatch would make the extra
     * read back as null, or false for isShare.
     */
    private  static String urlKey = "urlKey";
    private static String isShareKey = "isSharekey";
    private static String titleKey = "titleKey";
    private static String datekey = "dateKey";
    private static String textKey = "textKey";

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.public_head)
    RelativeLayout publicHead;
    @BindView(R.id.webview)
    WebView webview;
    private String url;
    private String title;
    private String date;
    private boolean isShare;
    private String text;

    /**
     * Found by findViewById with the same id as the bound webview field, so both names refer to
     * one view.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_common);
        ButterKnife.bind(this);
        initView();
        setLinten();
    }

    private void setLinten() {
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * A null title is stored as "", which initView treats as no title, so the header falls back to
     * the page title.
     */
    public static void startWebViewActivity(Context context, @Nullable String titile, String url, boolean isShared) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(isShareKey, isShared);
        titile = titile == null?"":titile;
        intent.putExtra(titleKey, titile);
        context.startActivity(intent);
    }

    /**
     * Only this starter sets the date extra, which makes onX5CoreLoaded POST the date string to
     * the url instead of loading it with GET.
     */
    public static void startWebViewActivityForPost(Context context, @Nullable String titile, String url, String date, boolean isShared) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(datekey, date);
        intent.putExtra(isShareKey, isShared);
        titile = titile == null?"":titile;
        intent.putExtra(titleKey, titile);
        context.startActivity(intent);
    }


    /**
     * No url extra is set here, so onX5CoreLoaded takes the text branch and loads the HTML with a
     * null base URL.
     */
    public static void startWebViewActivityForText(Context context, @Nullable String titile, String text, boolean isShared) {
        Intent intent = new Intent(context, WebViewCommonActivity.class);
        intent.putExtra(textKey, text);
        intent.putExtra(isShareKey, isShared);
        titile = titile == null?"":titile;
        intent.putExtra(titleKey, titile);
        context.startActivity(intent);
    }

    /**
     * Must run after ButterKnife.bind, because it writes to the bound header fields.
     */
    protected void initView() {
        publicHeadIn.setText("分享");
        url = getIntent().getStringExtra(urlKey);
        isShare = getIntent().getBooleanExtra(isShareKey, false);
        title = getIntent().getStringExtra(titleKey);
        date = getIntent().getStringExtra(datekey);
        text = getIntent().getStringExtra(textKey);
        webView = (WebView) findViewById(R.id.webview);
        if (!TextUtils.isEmpty(title)) {
            publicHeadTitle.setText(title);
        }
        if (!isShare) {
            publicHeadIn.setVisibility(View.GONE);
        }


        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // b is only logged, and onX5CoreLoaded runs either way, so the page still loads
                // when b is false.
                Log.e("app", " onViewInitFinished is " + b);
                onX5CoreLoaded();
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");

            }
        };
        // The page is loaded only once the X5 core is ready
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(), cb);
        } else {
            // The core is already up, so the page is set up synchronously inside onCreate.
            onX5CoreLoaded();
        }


    }


    /**
     * The client and the settings are applied before any load starts. The branch then checks date
     * first, then text, then falls back to url. For example, date "a=1" with text also set still
     * POSTs to url.
     */
    private void onX5CoreLoaded() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // publicHeadTitle is null-checked before use. With title "" from a null argument,
                // the header shows webView.getTitle() once the page finishes.
                if (publicHeadTitle != null && TextUtils.isEmpty(title)) {
                    publicHeadTitle.setText(webView.getTitle());
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE places no app-side cap on the app cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        if (!TextUtils.isEmpty(date)) {
            byte[] mPostData;
            // The string is encoded as UTF-8, so "a=1" becomes a 3-byte request body.
            mPostData = EncodingUtils.getBytes(date, "UTF-8");
            webView.postUrl(url, mPostData);
        } else if (!TextUtils.isEmpty(text)) {
            String mimeType="text/html";
            String encoding="utf-8";
            webview.loadDataWithBaseURL(null,text,mimeType,encoding,null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.reload();
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews();
        webView.destroy();
        finish();
    }
}
