/*
 * Bridges a payment web page and the app. The page calls call with a JSON string holding method,
 * nonce, timestamp, sign and param, and parse checks it by an MD5 signature and a 60-second age
 * limit before start runs pay or close. pay sends product and channel to the recharge service,
 * decrypts the returned order and hands it to one of five channel handlers, from a direct success
 * report to Alipay, WeChat or a web checkout. Results return to the page through callback as JSON
 * from buildPayResult, which adds the order number and channel kept from the last decrypted order.
 */
package com.norvonix.primary.new_web_modular;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvonix.primary.activity.ActivityPayWebView;
import com.norvonix.primary.activity.WebViewCommonActivity;
import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.DES;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.model.AliPayResult;
import com.norvonix.primary.one_card_solution.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInteractive extends JavaScriptInterface {
    /**
     * Key for DES.decryptFromBase64 on the order data in payResponseSuccess; it is public and
     * static, so assigning it changes decryption for every instance.
     */
    public static String DES_KEY = "YOUR_DES_KEY";
    /**
     * Set from each decrypted order and read by buildPayResult, so every later pay result carries
     * the latest order number and channel until the next order replaces them.
     */
    private String _order_no = null;
    private String _channel = null;

    public JSInteractive(Activity context, WebView webView) {
        super(context, webView);
    }

    /**
     * Called from page JavaScript; parse must run first because start dispatches on the _method it
     * leaves.
     */
    @JavascriptInterface
    @Override
    public void call(String str) {
        parse(str);
        start();
    }

    @Override
    public void callback(@NonNull String info) {
        // 转义后再放入JS单引号字符串，避免内容中的引号破坏脚本
        String safeInfo = info == null ? null : info.replace("\\", "\\\\").replace("'", "\\'");
        webView.loadUrl("javascript:callback('"+safeInfo+"')");
    }

    private void start() {
        if (_method == null) {
            return;
        }

        // Methods other than pay and close are ignored without a reply.
        switch (_method) {
            case "pay":
                pay();
                break;
            case "close":
                close();
                break;
        }
    }

    private void pay() {
        if (_param == null) {
            return;
        }

        int product_id = -1, productNum = -1;
        String paytype = null;

        // A missing or non-integer productId or productNum, or a missing channel, throws
        // JSONException, so nothing is sent and only a toast appears.
        try {
            product_id = _param.getInt("productId");
            productNum = _param.getInt("productNum");
            paytype = _param.getString("channel");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "参数异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // On success the response goes to payResponseSuccess, on failure to payResponseFaile,
        // which answers the page with code 9999.
        Utils.recharge(context.getApplication(), product_id, productNum, paytype, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                payResponseSuccess(response);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                payResponseFaile(response);
            }
        });

    }

    private void payResponseSuccess(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing code defaults to 1, so only an explicit 0 goes on to decryption; any other
        // code returns with no reply to the page.
        int code = json.optInt("code", 1);

        if (code != 0) {
            return;
        }

        String data = json.optJSONObject("target").optString("data");

        JSONObject payData = null;

        try {
            // data holds Base64 DES ciphertext whose plaintext is URL-encoded UTF-8 JSON; any
            // failure in decrypting, decoding or parsing is reported to the page as a payment
            // failure.
            String payResponse =  DES.decryptFromBase64(data, DES_KEY);
            payData = new JSONObject(URLDecoder.decode(payResponse, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            payResponseFaile(json);
            return;
        }

        _order_no = payData.optString("order_no");
        _channel = payData.optString("channel");

        // optString gives the string "null" for a JSON null, so that stops here; an empty or
        // unknown channel falls through the switch below, also with no reply to the page.
        if (_channel == null || _channel.equals("null")) {
            return;
        }

        switch (_channel) {
            case "cardzn":
                cardzn(payData);
                break;
            case "yeepay_wap":
                yeepay(payData);
                break;
            case "alipay":
                alipay(payData);
                break;
            case "wx":
                wx(payData);
                break;
            case "ywt_pay":
                ywt(payData);
                break;
        }

    }



    /**
     * The response is not read; every failure sends the same code 9999 result.
     */
    private void payResponseFaile(JSONObject json) {
        JSONObject object = buildPayResult("pay", "9999", "支付失败", null);
        callback(object.toString());
    }

    private void close() {
        context.finish();
    }

    @Override
    protected void parse(@NonNull String string) {
        super.parse(string);
        // Clearing _method after super.parse means start does nothing unless checkInfo below
        // passes; _param is replaced only in that case, so a rejected call leaves the previous
        // _param in place.
        _method = null; // only a signed, fresh call may run pay or close
        if (string == null) {
            return;
        }

        JSONObject json = null;

        try {
            json = new JSONObject(string);
            // optString turns a missing key into an empty string, so the null checks in checkInfo
            // pass and a missing field fails only at the signature comparison.
            String method = json.optString("method");
            String nonce = json.optString("nonce");
            String sign = json.optString("sign");
            String timestamp = json.optString("timestamp");

            if (checkInfo(method, nonce, timestamp, sign)) {
                _method = method;
                _param = json.optJSONObject("param");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
        }

    }



    private boolean checkInfo(@NonNull String method, @NonNull String nonce, @NonNull String timestamp, @NonNull String sign) {
        // Short-circuit order means the time check and its toast run only after the signature
        // matches.
        return method != null && nonce != null && timestamp != null && sign != null && checkSign(method, nonce, timestamp, sign) && checkTime(timestamp);
    }

    private boolean checkTime(String timestamp) {
        boolean result = false;
        if (timestamp != null) {
            long time = System.currentTimeMillis();

            try {
                long ct = Long.parseLong(timestamp);
                // Accepts any timestamp no more than 60000 ms before the device clock, e.g. 30000
                // ms old passes and 61000 ms old fails; a later timestamp gives a negative
                // difference and also passes.
                if (time - ct <= 60 * 1000) {
                    result = true;
                } else {
                    Toast.makeText(context, "操作超时", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "时间格式错误", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }


    private boolean checkSign(@NonNull String method, @NonNull String nonce, @NonNull String timestamp, @NonNull String sign) {
        boolean result = false;
        if (method != null && nonce != null && timestamp != null && sign != null) {
            // sign must equal the MD5 of method, nonce and timestamp joined with no separator,
            // e.g. method pay, nonce abc, timestamp 123 hash the string payabc123; the comparison
            // is exact, so it must match MD5Utils output character for character.
            String temp = MD5Utils.md5(method + nonce + timestamp);
            if (temp.equals(sign)) {
                result = true;
            } else {
                Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    private void cardzn(JSONObject payData) {
        // This channel makes no further client call and reports code 0 at once.
        JSONObject object = buildPayResult("pay", "0", "支付成功", null);
        callback(object.toString());
    }

    private void alipay(JSONObject payData) {
        final String orderInfo   = payData.optString("order_info");   // 订单信息

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and
                // parseAlipay, with its callback to the page, runs on that thread too.
                PayTask alipay = new PayTask(context);
                String result = alipay.pay(orderInfo);
                parseAlipay(result);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void ywt(JSONObject payData) {
        String requestUrl = payData.optString("requestUrl");
        String jsonRequestData = payData.optString("jsonRequestData");
        // The order's JSON request data is posted to requestUrl in WebViewCommonActivity; no
        // result is sent to the page from here.
        WebViewCommonActivity.startWebViewActivityForPost(context, "", requestUrl, jsonRequestData,false);
    }

    private void wx(JSONObject payData) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        final PayReq req = new PayReq();

        msgApi.registerApp("YOUR_WX_APP_ID");
        // Without the WeChat app the page gets code 9999 at once; otherwise the request fields
        // come from the decrypted order, the prepay id from its prepare_id key.
        boolean connect = msgApi.isWXAppInstalled();

        if (!connect) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            JSONObject object = buildPayResult("pay", "9999", "未安装微信", null);
            callback(object.toString());
            return;
        } else {
            req.appId               = payData.optString("app_id");
            req.partnerId           = payData.optString("partner_id");
            req.prepayId            = payData.optString("prepare_id");
            req.packageValue        = payData.optString("package");
            req.nonceStr            = payData.optString("nonce_str");
            req.timeStamp           = payData.optString("time_stamp");
            req.sign                = payData.optString("sign");

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // The request is sent from a new thread, and this method sends no result back
                    // to the page.
                    msgApi.registerApp("YOUR_WX_APP_ID");
                    msgApi.sendReq(req);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }

    private void yeepay(JSONObject payData) {
        String ypData = payData.optString("data");
        String account = payData.optString("merchantaccount");
        String url = payData.optString("url");
        String encryptKey = payData.optString("encryptkey");
        // Builds the form body data=...&merchantaccount=...&encryptkey=... from the order values
        // as they are, without URL encoding, for ActivityPayWebView to post to url.
        String data = "data=" + ypData;
        String merchantaccount = "&merchantaccount=" + account;
        String encryptkey = "&encryptkey=" + encryptKey;
        String postData = data + merchantaccount + encryptkey;

        Intent intent = new Intent(context, ActivityPayWebView.class);
        intent.putExtra("postData",postData);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    private void parseAlipay(String result) {
        AliPayResult payResult = new AliPayResult(result);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        payResult.getResult();

        String resultStatus = payResult.getResultStatus();

        String code;
        String text;

        // Only 9000 maps to code 0; 8000 still gets code 9999 but with the pending text, and any
        // other status, including null, is a failure.
        if (TextUtils.equals(resultStatus, "9000")) {  // 支付成功
            code = "0";
            text = "支付成功";
        } else {
            code = "9999";
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                text = "支付结果待确认";
            } else {
                text = "支付失败";
            }
        }
        JSONObject object = buildPayResult("pay", code, text, null);
        callback(object.toString());
    }

    /**
     * Produces method, code, text and target; for method pay, target also gets order_no and
     * channel from the fields, or "" when unset. Example: before any order, buildPayResult("pay",
     * "9999", "支付失败", null) yields target {"order_no":"","channel":""}.
     */
    public JSONObject buildPayResult(@NonNull String method, @NonNull String code, String text, JSONObject target) {
        JSONObject result = new JSONObject();
        try {
            if (method != null) {
                result.put("method", method);
            } else {
                result.put("method", "");
            }

            // A null code becomes 9999.
            if (code != null) {
                result.put("code", code);
            } else {
                result.put("code", "9999");
            }

            // The branch tests method, not text: a null text with a non-null method goes to
            // JSONObject.put, which removes the key, so the result then has no text entry.
            if(method != null) {
                result.put("text", text);
            } else {
                result.put("text", "");
            }


            // A target passed in by the caller is filled in place, not copied.
            if (target  == null) {
                target = new JSONObject();
            }

            if (method.equals("pay")) {
                if (_order_no == null) {
                    target.put("order_no", "");
                } else {
                    target.put("order_no", _order_no);
                }

                if (_channel == null) {
                    target.put("channel", "");
                } else {
                    target.put("channel", _channel);
                }
            }

            result.put("target", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
