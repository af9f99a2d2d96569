/*
 * Shows a score web page inside a Tencent X5 WebView, using a signed URL built from the logged-in
 * user's data. onCreate binds the views, builds the URL, then starts or reuses the X5 core. Once
 * the core is ready, onX5CoreLoaded configures the WebView and loads the URL held in the url
 * field. Parents (app type 3) get a URL carrying school, grade, class, student name and phone,
 * while other app types get one carrying only the account phone. The header back button steps back
 * through web history before it closes the screen.
 */
package com.norvonix.primary.test_score;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 园高分(利用腾讯开发的JavaX5浏览的框架)
 */

public class TestScoreWebActivity extends BasicAppCompatActivity {

    /**
     * Built by setUrl and read by onX5CoreLoaded; it stays null until setUrl runs.
     */
    private String url;
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.WebView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_score_web);
        ButterKnife.bind(this);
        // Must run before setX5: when the X5 core is already initialised, setX5 calls
        // onX5CoreLoaded straight away, and that loads url.
        setUrl();
        setX5();
        setView();
    }

    private void setView() {
        publicHeadTitle.setText(pageTitle);
        publicHeadIn.setText("");
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first moves through the page history; the activity only finishes when there
                // is no earlier page to return to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    private void setX5() {
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("app", " onViewInitFinished is " + arg0);
                // The page is loaded once view initialisation reports, whatever the boolean result
                // is.
                onX5CoreLoaded();
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        if (!QbSdk.isTbsCoreInited()) {
            // With an uninitialised core, loading waits for this callback; otherwise the else
            // branch starts loading at once.
            QbSdk.preInit(BbcApplication.context, callback);
        } else {
            onX5CoreLoaded();
        }
    }

    private void setUrl() {
        String secretKey = "YOUR_VALIDATE_SECRET";
        // app type 3: parent
        if (UserDataManager.getInstance().getAppType() == 3) {
            String school = UserDataManager.getInstance().getSchool().school_name;
            String grade = UserDataManager.getInstance().getClassiterm().class_type;
            String clazz = UserDataManager.getInstance().getClassiterm().class_name;
            String as_name = UserDataManager.getInstance().getStudentiterm().student_name;
            String phone = UserDataManager.getInstance().getStudentiterm().first_account_no;
            // The validate code is the MD5 of school, grade, class and student name concatenated
            // with a fixed key; the phone is sent but is not part of this hash.
            String code = MD5Utils.md5(school + grade + clazz + as_name + secretKey);

            // The four text fields are passed through Uri.encode so that spaces and non-ASCII
            // characters survive in the query string; phone and code are appended as they are.
            url = Macro.YuanGaoFen_Parent + "?school=" + Uri.encode(school) +
                    "&grade=" + Uri.encode(grade) +
                    "&class=" + Uri.encode(clazz) +
                    "&name=" + Uri.encode(as_name) +
                    "&phone=" + phone +
                    "&validate_code=" + code;

        } else {
            String phone = UserDataManager.getInstance().getUser().account_no;
            // Non-parent users are identified by account phone alone, and the code is the MD5 of
            // the phone followed by the same fixed key.
            String code = MD5Utils.md5(phone + secretKey);

            url = Macro.YuanGaoFen_Teacher + "?phone=" + phone + "&code=" + code;
        }
    }

    private void onX5CoreLoaded() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView arg0, String arg1) {
                super.onReceivedTitle(arg0, arg1);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
                super.onPageStarted(arg0, arg1, arg2);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading an empty URL; every other URL gets
                // the default handling.
                if ("".equals(url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // JavaScript and DOM storage are switched on for the page, and LOAD_NO_CACHE makes each
        // load fetch fresh content instead of cached responses.
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Loads whatever setUrl stored, whether this method was reached from setX5 directly or
        // from the X5 init callback.
        webView.loadUrl(url);
    }
}
