/*
 * Turns loopj's text callbacks into one JSON result. onSuccess and onFailure both parse the body,
 * substitute a built error object when needed, and pass it to dispatch. dispatch picks onMySuccess
 * or onMyFailure by the code field, then calls onEnd. Subclasses override the empty hooks.
 */
package com.norvonix.primary.common.network;

import com.loopj.android.http.TextHttpResponseHandler;
import com.norvonix.primary.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 返回 {"code":0,...} 时调用onMySuccess，其余情况调用onMyFailure（网络错误 code=-1，服务器或数据错误 code=-2，
 * 均带text/message），之后调用onEnd。onStart为loopj的开始回调。
 */
public class MyJsonResponse extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A body that does not parse becomes code -2, even with HTTP 200.
        JSONObject json = Util.strToJObj(responseString);
        dispatch(json != null ? json : error(-2, "数据解析失败"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JSONObject json = Util.strToJObj(responseString);
        // A JSON error body with a nonzero code is passed on as sent. Otherwise it is replaced: a
        // 500 whose body is {"code":0} becomes code -2 with 500 in the text.
        if (json == null || json.optInt("code", 0) == 0) {
            json = statusCode == 0 ? error(-1, "网络连接失败，请检查网络") : error(-2, "服务器异常(" + statusCode + ")");
        }
        dispatch(json);
    }

    private void dispatch(JSONObject json) {
        // A missing code counts as -2, so success requires an explicit 0.
        if (json.optInt("code", -2) == 0) {
            onMySuccess(json);
        } else {
            onMyFailure(json);
        }
        onEnd();
    }

    private static JSONObject error(int code, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("text", text);
            json.put("message", text);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void onMySuccess(JSONObject response) {
    }

    public void onMyFailure(JSONObject response) {
    }

    /** 成功或失败回调之后调用 */
    public void onEnd() {
    }
}
