/*
 * Static helpers used across the app. They build URL-encoded query and form strings or
 * RequestParams, compute MD5, parse JSON and query strings, handle soft keyboards, dial and copy
 * text, clear web cookies, and turn server timestamps in SERVER_TIME format into display strings.
 * The only shared state is lastClickTime, which backs isFastDoubleClick.
 */
package com.norvonix.primary.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.activity.ActivityVipConfirmActivity;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.view.InputMessageView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Util {
    /**
     * Format that reformat expects server timestamps to be in; text in any other form is returned
     * unchanged.
     */
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Time of the last click that isFastDoubleClick accepted, shared by every caller in the
     * process. A tap on one view can therefore make a tap on another view count as a repeat.
     */
    private static long lastClickTime;

    /** GET参数："?k1=v1&k2=v2"（值URL编码），n为参数个数 */
    public static String buildGetParams(int n, String[] keys, Object[] values) {
        // For example, n 2, keys {"a","b"} and values {1,"x y"} give "?a=1&b=x+y".
        return "?" + buildPostParams(n, keys, values);
    }

    /** 表单参数："k1=v1&k2=v2"（值URL编码） */
    public static String buildPostParams(int n, String[] keys, Object[] values) {
        StringBuilder sb = new StringBuilder();
        // n must not exceed either array's length. n 0 gives an empty string, and a null value
        // becomes "key=". Keys are appended without encoding.
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(keys[i]).append('=').append(URLEncoding(values[i] == null ? "" : String.valueOf(values[i])));
        }
        return sb.toString();
    }

    public static RequestParams buildPostParams(String[] keys, Object[] values) {
        RequestParams params = new RequestParams();
        // Unlike the string builders, this uses every key and leaves out pairs whose value is
        // null. values must be at least as long as keys.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                params.put(keys[i], String.valueOf(values[i]));
            }
        }
        return params;
    }

    public static String URLEncoding(String s) {
        if (s == null) {
            return "";
        }
        try {
            // UTF-8 is required on every Java platform, so the fallback that returns the raw text
            // is not expected to run.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** 小写十六进制MD5（UTF-8），与服务器保存的密码一致 */
    public static String getMD5Str(String s) {
        try {
            // A null s throws NullPointerException here.
            return getMD5Str(s.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the bytes. */
    public static String getMD5Str(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking turns each signed byte into 0..255, and %02x prints it as two digits;
                // byte -1 becomes "ff". A 16-byte digest therefore always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject strToJObj(String s) {
        // Returns null both for null input and for text that is not a JSON object, so callers must
        // check for null either way.
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** URL中的查询参数 */
    public static HashMap<String, String> getKY(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        // A null url, or one without '?', gives an empty map.
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return map;
        }
        int end = url.indexOf('#', start);
        // The fragment after '#' is dropped. For example, "p?a=1&b=x%20y#top" leaves the query
        // "a=1&b=x%20y".
        String query = end < 0 ? url.substring(start + 1) : url.substring(start + 1, end);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=', or with an empty key, are skipped. A repeated key keeps its last
            // value.
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    // A value that URLDecoder rejects, such as one containing a bad % escape, is
                    // stored undecoded.
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    /** 按第一个分隔符分成两段；没有分隔符时只有一段 */
    public static String[] split2(String s, String sep) {
        // For example, "a=b=c" split on "=" gives {"a","b=c"}. Callers must check the length, and
        // a null s throws NullPointerException.
        int i = s.indexOf(sep);
        if (i < 0) {
            return new String[]{s};
        }
        return new String[]{s.substring(0, i), s.substring(i + sep.length())};
    }

    public static boolean isEmptyText(String s) {
        // The "null" comparison uses the untrimmed text, so "null" counts as empty but " null "
        // does not.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /**
     * Hands a link that leaves the server (api.url) to the browser, so that only the server's pages
     * reach a web view's JavaScript bridge; true when it did.
     */
    public static boolean openOutsideLink(Context context, String url) {
        // Links with the server prefix return false, so the caller loads them itself. url must not
        // be null.
        if (url.startsWith(Macro.getApiUrl())) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no app on the device opens this kind of link
        }
        // Returns true even when no app could open the link, so the caller still does not load it.
        return true;
    }

    /** 500毫秒内的重复点击返回true */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The first call always passes, because lastClickTime starts at 0. A rejected click does
        // not move the window. Clicks at 0, 400 and 800 ms give false, true and false.
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** 模块需要会员而用户不是会员时弹出会员提醒，返回true */
    public static boolean showVipNotice(Context context, boolean moduleIsVip) {
        if (!moduleIsVip) {
            return false;
        }
        AppRightConfig right = AppRightUtil.getStudentRight();
        // Null rights count as allowed, so the notice appears only for a known non-VIP user on a
        // VIP module.
        if (right == null || right.is_vip) {
            return false;
        }
        ActivityVipConfirmActivity.start(context, null);
        return true;
    }

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first, because the input method is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 软键盘弹出时显示输入框，收起时隐藏；收起后移除监听 */
    public static void setKeyboard(Activity activity, final InputMessageView inputView) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean opened;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getRootView().getHeight();
                // The keyboard counts as open when the visible frame ends more than a tenth of the
                // root height above the bottom. With root 1920 and frame bottom 1100, the gap 820
                // exceeds 192.
                if (height - rect.bottom > height / 10) {
                    opened = true;
                    inputView.setVisibility(View.VISIBLE);
                } else {
                    inputView.setVisibility(View.GONE);
                    // The listener is removed only on the first close after an open. Until the
                    // keyboard has opened once, each layout pass keeps hiding the input view.
                    if (opened) {
                        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static void callPhone(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void clearWebCook(WebView webView, Context context) {
        // createInstance runs first, because getInstance needs an existing sync manager. sync then
        // pushes the cookie removal to storage.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getTime() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    public static String getCurrentWeekDay() {
        return DateUtil.getWeekDayString(new Date());
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter in the default locale is created on each call, so no SimpleDateFormat
        // instance is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 相对时间，如"5分钟前" */
    public static String getRightDisplayTime(String serverTime) {
        return RelativeDateFormat.format(serverTime);
    }

    public static String getSchoolNewsTime(String serverTime) {
        return reformat(serverTime, "yyyy-MM-dd");
    }

    public static String getCookTime(String serverTime) {
        return reformat(serverTime, "MM-dd HH:mm");
    }

    public static String getAttendanceTime(String serverTime) {
        return reformat(serverTime, "HH:mm");
    }

    public static String TimeFormat(String serverTime) {
        return reformat(serverTime, "yyyy-MM-dd HH:mm");
    }

    private static String reformat(String serverTime, String pattern) {
        // Empty input gives "". Unparsable input comes back unchanged. For example,
        // getAttendanceTime of "yyyy-MM-dd 08:05:00" in server form gives "08:05".
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        try {
            return formatDate(new SimpleDateFormat(SERVER_TIME).parse(serverTime), pattern);
        } catch (ParseException e) {
            return serverTime;
        }
    }

    /** IM消息时间（秒）：今天显示时分，今年显示月日，否则显示年月日 */
    public static String getTimeStr(long seconds) {
        // Takes seconds, not milliseconds, and 0 or a negative value gives "".
        if (seconds <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(seconds * 1000);
        String pattern;
        // The year is checked before the day of year, because day numbers repeat every year. A
        // time from another year shows the full date, an earlier day of this year shows MM-dd, and
        // today shows HH:mm.
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return formatDate(time.getTime(), pattern);
    }

    /** 取网站响应头中的时间（在子线程调用），失败时用本机时间 */
    public static String getWebsiteDatetime(String url, String pattern) {
        long date = 0;
        URLConnection conn = null;
        try {
            conn = new URL(url).openConnection();
            // The call can block for about 5 s to connect plus 5 s to read. It must run off the
            // main thread, where Android forbids network access.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // getDate returns 0 when the response has no Date header, and this then falls back to
            // the local clock below.
            date = conn.getDate();
        } catch (Exception e) {
            LogTrace.trace("getWebsiteDatetime: " + e.getMessage());
        } finally {
            // Only HTTP connections have disconnect. Other URL schemes are simply left alone.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        return formatDate(new Date(date > 0 ? date : System.currentTimeMillis()), pattern);
    }
}
