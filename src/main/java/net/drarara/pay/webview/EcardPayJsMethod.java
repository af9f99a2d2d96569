/*
 * Bridge exposed to H5 pages as wanxiao_ecard_pay, used to start a one-card recharge payment and
 * to report SDK info. pay stores the page's callback name, takes order_param from the JSON it is
 * given, and starts the payment with a request code. A matching result in onActivityResult is
 * parsed as an NCPPayResp and sent to that stored callback as JSON. getSdkInfo replies at once
 * through its own callback.
 */
package net.drarara.pay.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.DrararaPay;
import net.drarara.pay.common.NCPPayResp;
import net.drarara.pay.common.NCPPayResultStatus;

public class EcardPayJsMethod extends BaseJsInterface {

    /**
     * Callback names are kept in fields because the pay result only arrives later; a second pay
     * call before then replaces the name.
     */
    private String payCallback;
    private String infoCallback;

    public EcardPayJsMethod(Activity activity, WebView wb) {
        super(activity, wb);
    }

    @Override
    public String getBindName() {
        return "wanxiao_ecard_pay";
    }

    @JavascriptInterface
    public void pay(String params, final String callback) {
        this.payCallback = callback;
        Log_v("进入一卡通充值方法: H5传入回调方法名：" + payCallback);
        Log_v("H5传入参数：" + params);
        JSONObject jsonObject = JSONObject.parseObject(params);
        JSONObject order = jsonObject.getJSONObject("order_param");
        // A missing order_param gives null, which is only logged and is still passed on to
        // sendPay.
        String order_param = order == null ? null : order.toJSONString();
        if (TextUtils.isEmpty(order_param)) {
            Log_v("订单信息为空");
        } else {
            Log_v("订单信息" + order_param);
        }
        DrararaPay.sendPay(getActivity(), order_param, JsMethodRequestCode.EcardPay_Pay);
    }

    @JavascriptInterface
    public void getSdkInfo(final String callback) {
        this.infoCallback = callback;

        Log_v("进入获取sdk信息方法: H5传入回调方法名 " + infoCallback);

        String version = DrararaPay.getVersion();
        String url = DrararaPay.getUrl(getActivity());

        infoCallback(version, url);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Other request codes, non-OK result codes and a response that parses to null send nothing
        // back to the page.
        if (requestCode == JsMethodRequestCode.EcardPay_Pay && resultCode == Activity.RESULT_OK) {
            Log_v("支付返回-------------");
            String res = result.getStringExtra(DrararaPay.NCPPayIntentExtraResult);
            Log_v("支付返回结果：" + res);
            NCPPayResp payResp = JSON.parseObject(res, NCPPayResp.class);
            // On success the code sent is 0 and the result string is parsed into JSON; on failure
            // the SDK's code and text are sent with no result.
            if (payResp != null && payResp.errCode == NCPPayResultStatus.SUCCESS.errCode()) {
                JSONObject payResultJson = JSONObject.parseObject(payResp.result);
                payCallback(0, payResp.errStr, payResultJson);
            } else if (payResp != null) {
                payCallback(payResp.errCode, payResp.errStr, null);
            }
        }
    }

    /**
     * Each value goes under two keys, errCode and code, and errStr and message, so pages reading
     * either name get the same data.
     */
    private void payCallback(int errCode, String errStr, JSONObject result) {
        JSONObject json = new JSONObject();
        json.put("errCode", errCode);
        json.put("code", errCode);
        json.put("errStr", errStr);
        json.put("message", errStr);
        json.put("result", result);
        Log_v("一卡通充值回调：" + json.toJSONString());
        executeJsMethod(payCallback, json.toJSONString());
    }


    /**
     * Sends the SDK version and service URL to the page under the keys version and service_url.
     */
    private void infoCallback(String version, String url) {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("service_url", url);
        Log_v("获取sdk信息回调结果：" + json.toJSONString());
        executeJsMethod(infoCallback, json.toJSONString());
    }

    protected void Log_v(String msg) {
        Log.d(TAG, msg);
    }
}
