/*
 * Builds and sends the current user's requests to the one-card and payment endpoints. The array
 * overload of oneCardPost pairs keys with values into JSON and Base64-encodes it, then calls the
 * string overload, which adds school, account and student ids and posts to Macro.ONE_CARD_API.
 * recharge builds an order JSON, URL-encodes it, DES-encrypts it to Base64 and posts it as the
 * single data field to Macro.payUrl. Methods that depend on the user switch on app type 3, where
 * student fields are read, so that mode needs a current student in UserDataManager.
 */
package com.norvonix.primary.one_card_solution;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.DES;
import com.norvonix.primary.common.util.DeviceInfoUtil;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.httpclient.util.DateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns the prefix followed by the student number for app type 3, otherwise by the staff
     * number; for example, prefix "P" and student_no "1001" give "P1001".
     */
    public static String getUserNo(@NonNull String idNumPrefix) {
        // app type 3: parent client, identified by the student's number
        if (UserDataManager.getInstance().getAppType() == 3) {
            return idNumPrefix + UserDataManager.getInstance().getStudentiterm().student_no;
        } else {
            return idNumPrefix + UserDataManager.getInstance().getUser().staff_no;
        }

    }

    /**
     * data must already be encoded. studentId is 0 unless the app type is 3; in that case the
     * student's id is unboxed, so the current student and its id must both be set.
     */
    public static void oneCardPost(@NonNull Context context, @NonNull String method, @NonNull String data, MyJsonResponse jsonResponse) {

        RequestParams params = Util.buildPostParams(
                new String[]{"method", "data", "schoolId", "accountId", "studentId"},
                new Object[]{
                        method,
                        data,
                        UserDataManager.getInstance().getCurrentSchoolId(),
                        UserDataManager.getInstance().getUser().account_id,
                        UserDataManager.getInstance().getAppType() == 3 ? UserDataManager.getInstance().getStudentiterm().student_id.longValue() : 0L
                });
        MyAsyncHttpClient.post(context, Macro.ONE_CARD_API, params, jsonResponse);
    }

    /**
     * Keys and values are paired by index. For example, {"cardNo"} with {"123"} becomes the Base64
     * of {"cardNo":"123"}, which is then sent through the other overload.
     */
    public static void oneCardPost(
            @NonNull Context context,
            @NonNull String method,
            @NonNull String[] params,
            @NonNull Object[] values,
            MyJsonResponse jsonResponse) {

        String data = getBase64(getJson(params, values));
        oneCardPost(context, method, data, jsonResponse);
    }

    public static void recharge(
            Application application,
            int product_id,
            int product_num,
            String channel,
            MyJsonResponse jsonResponse) {
        // Device info is initialised before it is read, and the MAC becomes terminate_id.
        DeviceInfoUtil.initDeviceInfo(application);
        DeviceInfoUtil.getDeviceInfo().getImei();
        String mac = DeviceInfoUtil.getDeviceInfo().getMac();
        UserDataManager userData = UserDataManager.getInstance();
        StudentItem currentStudent = userData.getStudentiterm();
        User user = userData.getUser();
        JSONObject jsonParam = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject product = new JSONObject();
            product.put("product_id", product_id);
            product.put("product_num", product_num);
            jsonArray.put(product);
            jsonParam.put("terminate_id", mac);
            jsonParam.put("terminate_type", 1);
            jsonParam.put("products", jsonArray);
            jsonParam.put("buyer_id", user.account_id);
            // student_id follows the same rule as oneCardPost: it is the current student's id for
            // app type 3 and 0 otherwise.
            if (UserDataManager.getInstance().getAppType() == 3) {
            jsonParam.put("student_id", currentStudent.student_id);
            } else {
                jsonParam.put("student_id", 0);
            }
            jsonParam.put("channel", channel);
            jsonParam.put("extra", "");
            // token is the current local time, formatted to the second.
            jsonParam.put("token", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // The JSON text is first URL-encoded as UTF-8 and then DES-encrypted to Base64 with
            // DES_KEY. To decode it, decrypt first and then URL-decode.
            String urlencoderString = URLEncoder.encode(jsonParam.toString(), "UTF-8");
            String encryptString = DES.encryptToBase64(urlencoderString, DES_KEY);
            RequestParams params = Util.buildPostParams(new String[]{"data"}, new Object[]{encryptString});
            MyAsyncHttpClient.post(application, Macro.payUrl, params, jsonResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String DES_KEY = "CHANGEME";

    public static String getBase64(JSONObject jsonObject) {
        // A null object gives "" and is not encoded.
        return jsonObject == null ? "" : getBase64(jsonObject.toString());
    }

    /**
     * Null or empty text gives "". Otherwise the bytes use the platform default charset, and
     * Base64.DEFAULT breaks long output into lines and ends it with a newline.
     */
    public static String getBase64(String string) {
        return TextUtils.isEmpty(string)
                ? ""
                : Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    /**
     * A blank key is skipped, and a repeated key keeps the later value. With org.json, a null
     * value removes the key. values needs at least as many entries as params, because only
     * JSONException is caught.
     */
    public static JSONObject getJson(String[] params, Object[] values) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < params.length; i++) {
            if (!TextUtils.isEmpty(params[i])) {
                try {
                    json.put(params[i], values[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Codes 0 and any unlisted code return "" and show nothing. The codes -1, -2 and 1 and each
     * Constants.Code failure show a short toast through the application context and return the
     * same text.
     */
    public static String showToastFromCode(int code){
        String message;
        switch (code) {
            case -1:
                message = "网络有误";
                break;
            case Constants.Code.SUCCESS:
                return "";
            case Constants.Code.SYSTEM_CLOSED:
                message = "一卡通系统已关闭";
                break;
            case Constants.Code.INTERFACE_CLOSED:
                message = "接口服务暂停或关闭";
                break;
            case Constants.Code.APPID_NOT_FONUD:
                message = "appId不存在";
                break;
            case Constants.Code.SIGN_FAILD:
                message = "签名失败";
                break;
            case -2:
                message = "服务器有误，请联系我们";
                break;
            case Constants.Code.MAN_NOT_FOUND:
                message = "人员不存在";
                break;
            case Constants.Code.CARD_NOT_FOUND:
                message = "卡号不存在";
                break;
            case 1:
                message = "操作失败";
                break;
            case Constants.Code.STATUS_ERROR:
                message = "卡处理非正常状态，不能进行充值";
                break;
            case Constants.Code.DEAL_EXIST:
                message = "订单重复提交";
                break;
            case Constants.Code.DEAL_NOT_FOUND:
                message = "订单不存在";
                break;
            default:
                return "";
        }
        Toast.makeText(BbcApplication.context, message, Toast.LENGTH_SHORT).show();
        return message;
    }

    /**
     * Exact, case-sensitive match against the student's name for app type 3, or the user's name
     * otherwise. A null on either side gives false.
     */
    public static boolean checkUserInfo(@NonNull String name) {
        String userName;
        if (UserDataManager.getInstance().getAppType() == 3) {
            userName = UserDataManager.getInstance().getStudentiterm().student_name;
        } else {
            userName = UserDataManager.getInstance().getUser().name;
        }
        return userName != null && name != null && userName.equals(name);
    }
}
