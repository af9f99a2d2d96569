/*
 * Binds the attendance web page to the shared JavaScript bridge, passing the activity and X5
 * WebView unchanged to JavaScriptInterface and adding nothing of its own.
 */
package com.norvonix.primary.attendance;

import android.app.Activity;

import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.tencent.smtt.sdk.WebView;

/**
 * 类AttendanceJSInterface的实现描述：考勤JS接口
 */
public class AttendanceJSInterface extends JavaScriptInterface {

    public AttendanceJSInterface(Activity context, WebView webView) {
        super(context, webView);
    }
}
