/*
 * Builds loopj clients with a 20-second timeout. Each client's sendRequest adds the token header
 * just before a request goes out. get and post share one lazily created client, and createClient
 * also serves callers that keep their own, such as ConnectionHelper.
 */
package com.norvonix.primary.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.norvonix.primary.common.util.Macro;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 网络请求：回调在发起请求线程的Looper上执行；登录后的token随每个请求以"token"头发送
 */
public class MyAsyncHttpClient {
    /**
     * In milliseconds: 20 * 1000 = 20 seconds, given to setTimeout.
     */
    private static final int TIMEOUT = 20 * 1000;
    private static AsyncHttpClient sClient;

    public static AsyncHttpClient createClient(Context context) {
        AsyncHttpClient client = new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType,
                    ResponseHandlerInterface responseHandler, Context context) {
                // Macro.token is read at send time, so a token set after the client was built
                // still applies. A null or empty token sends no header.
                if (!TextUtils.isEmpty(Macro.token)) {
                    uriRequest.setHeader("token", Macro.token);
                }
                return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            }
        };
        client.setTimeout(TIMEOUT);
        return client;
    }

    /**
     * Synchronized lazy creation, so every get and post shares one client.
     */
    private static synchronized AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = createClient(null);
        }
        return sClient;
    }

    public static void get(Context context, String url, MyJsonResponse response) {
        getClient().get(context, url, response);
    }

    public static void post(Context context, String url, RequestParams params, MyJsonResponse response) {
        getClient().post(context, url, params, response);
    }
}
