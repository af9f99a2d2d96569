/*
 * Base class for objects exposed to a WebView as JavaScript bridges. It holds the hosting activity
 * and web view, gives empty lifecycle hooks for subclasses to override, and calls back into page
 * JavaScript by loading a javascript: URL on the main thread.
 */
package net.drarara.pay.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

public abstract class BaseJsInterface implements JsMethodInterface {

    protected final String TAG = getClass().getSimpleName();
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Bound to the main looper so that calls made from the JavaScript bridge thread reach the
     * WebView on its UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseJsInterface(Activity activity, WebView wb) {
        mActivity = activity;
        this.mWebView = wb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Calls the named page function with one quoted string argument, and throws if no web view was
     * given; a null parameters value is formatted as the text null.
     */
    protected void executeJsMethod(final String jsMethod, final String parameters) {
        if (mWebView == null) {
            throw new IllegalStateException("没有设置webview对象，无法执行js方法");
        }

        // 转义参数，使其保持在 JS 单引号字符串内
        final String escaped = parameters == null ? null : parameters
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");

        // Loading is posted rather than run directly because the WebView must only be used on its
        // UI thread; for example, the parameter it's becomes it\'s, so the URL is
        // javascript:cb('it\'s').
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(String.format("javascript:%s('%s')", jsMethod, escaped));
            }
        });


    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void finish() {

    }

    protected void log(String msg) {
        Log.d(TAG, msg);
    }


}
