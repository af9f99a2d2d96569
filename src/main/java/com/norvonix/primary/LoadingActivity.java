/*
 * Splash screen. After showing the loading layout, it waits loadTime (1000 ms) through a Handler
 * on the creating thread. It then opens Login with FLAG_ACTIVITY_SINGLE_TOP and finishes itself,
 * so pressing back from Login does not return here. Each onResume also builds a WebView only to
 * copy its default user-agent string into the static Macro.userAgent.
 */
package com.norvonix.primary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvonix.primary.activity.Login;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.util.Macro;

public class LoadingActivity extends BasicActivity {

    /**
     * Delay in milliseconds before moving on; raising it lengthens the splash one-for-one.
     */
    private int loadTime = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_loading);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                turnPageToMenu();
            }

        }, loadTime);

    }

    private void turnPageToMenu() {
        Intent intent = new Intent();

        intent.setClass(LoadingActivity.this, Login.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so Macro.userAgent is refreshed each time the
        // screen returns.
        initUA();

    }

    /**
     * 初始化userAgent,获取默认值中包含的一些设备信息
     */
    private void initUA() {
        WebView webView = new WebView(this);
        // The view is laid out at zero size and never attached; it exists only to read its
        // settings.
        webView.layout(0, 0, 0, 0);
        WebSettings webSet = webView.getSettings();
        Macro.userAgent = webSet.getUserAgentString();
    }
}
