/*
 * Drives the page's "adwebkit" JavaScript interface the way a page script would: JSON strings
 * passed to JSInteractive.call. page() adds the shop web module "sShop" to the class tab of role
 * 3, opens it for the parent and marks it loaded. signed() builds a message whose MD5 sign covers
 * the method, the nonce and the timestamp, and callback() waits for the bridge's
 * "javascript:callback(" reply. The tests check session data, image preview, starting a leave
 * request, closing the page, pay orders written to the backend's pay_orders table, and that stale
 * or altered signed calls are refused.
 */
package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.absence.NewLeaveActivity;
import com.norvonix.primary.activity.ActivityPayWebView;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.new_web_modular.JSInteractive;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.server.BackendServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's JS bridge (adwebkit). */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    static NewWebModularActivity page() {
        String base = BackendServer.start().state().url();
        // The shop page comes from the same backend, so its address starts with the server's base.
        MainActivity main = WebModuleTest.signIn("13900000004", WebModuleTest.webModule("3", "sShop", base + "shop/index.html"));
        NewWebModularActivity page = WebModuleTest.open(main, "sNavClass", "sShop");
        // The web view never loads anything under Robolectric; this call fires the page-started
        // event so the bridge sees a loaded page.
        WebModuleTest.loaded(page.getWindow().getDecorView());
        return page;
    }

    static android.webkit.WebView web(NewWebModularActivity page) {
        return WebModuleTest.web(page.getWindow().getDecorView());
    }

    /** What the page's script calls, signed as the bridge expects, {@code age} ms old. */
    static String signed(String method, long age, String param) {
        // A positive age moves the timestamp into the past. With age 61000 the call looks 61
        // seconds old.
        String time = String.valueOf(System.currentTimeMillis() - age);
        // The sign is MD5 over method, nonce and timestamp joined without separators: for "close"
        // with timestamp T it hashes "closen1T". Any change made to the JSON after this point no
        // longer matches the sign.
        return "{\"method\":\"" + method + "\",\"nonce\":\"n1\",\"timestamp\":\"" + time + "\",\"sign\":\""
                + MD5Utils.md5(method + "n1" + time) + "\",\"param\":" + param + "}";
    }

    static String callback(NewWebModularActivity page) {
        // String.valueOf turns a null address into "null", so waiting before anything has loaded
        // does not throw.
        AppTestSupport.waitUntil("callback", () -> String.valueOf(shadowOf(web(page)).getLastLoadedUrl()).startsWith("javascript:callback("));
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    @Test
    public void pageAsksForSessionImagesLeaveAndClose() {
        NewWebModularActivity page = page();
        JSInteractive bridge = (JSInteractive) shadowOf(web(page)).getJavascriptInterface("adwebkit");
        // These calls carry no nonce or sign and are still answered.
        bridge.call("{\"method\":\"getAppSessionInfo\",\"param\":{}}");
        String session = callback(page);
        assertTrue(session, session.contains("\"studentId\":3001") && session.contains("\"accountId\":104") && session.contains("\"classId\":2001"));

        // The current image "b.jpg" sits at position 1 of urls, so the pager opens at index 1.
        bridge.call("{\"method\":\"previewImage\",\"param\":{\"current\":\"b.jpg\",\"urls\":[\"a.jpg\",\"b.jpg\"]}}");
        Intent images = shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), images.getStringArrayListExtra("images"));
        assertEquals(1, images.getIntExtra("index", -1));

        bridge.call("{\"method\":\"newAbsence\",\"param\":{}}");
        // The leave screen is started for a result, so it appears in the queue of activities
        // started for a result.
        assertEquals(NewLeaveActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        bridge.call(signed("close", 0, "{}"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payThroughAlipayStaysUnpaidAndYeepayOpensItsPage() {
        NewWebModularActivity page = page();
        JSInteractive bridge = (JSInteractive) shadowOf(web(page)).getJavascriptInterface("adwebkit");
        // Ten of product 2 with the alipay channel create an order with total 10.0 for buyer 104.
        // The payment SDK answers unpaid, so the callback carries code 9999.
        bridge.call(signed("pay", 0, "{\"productId\":2,\"productNum\":10,\"channel\":\"alipay\"}"));
        String result = callback(page);
        assertTrue(result, result.contains("\"code\":\"9999\"") && result.contains("支付失败") && result.contains("\"order_no\":\"P10000\""));
        JsonObject order = BackendServer.start().state().table("pay_orders").get(0).getAsJsonObject();
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(10.0, order.get("total").getAsDouble(), 0);
        assertEquals(104, order.get("buyer_id").getAsLong());

        bridge.call(signed("pay", 0, "{\"productId\":2,\"productNum\":1,\"channel\":\"yeepay_wap\"}"));
        // The yeepay channel reaches its page only after the order request returns, so the test
        // waits for the started activity.
        AppTestSupport.waitUntil("pay page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent yeepay = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityPayWebView.class.getName(), yeepay.getComponent().getClassName());
        // The form body starts with "data=" and includes the merchant account and encryptkey
        // fields.
        assertTrue(yeepay.getStringExtra("postData").startsWith("data="));
        assertTrue(yeepay.getStringExtra("postData").contains("&merchantaccount=10000001&encryptkey="));
    }

    @Test
    public void staleOrForgedPayCallsAreRefused() {
        NewWebModularActivity page = page();
        JSInteractive bridge = (JSInteractive) shadowOf(web(page)).getJavascriptInterface("adwebkit");
        // The timestamp is 61 seconds old, so the call is refused with the timeout toast and no
        // order request goes out.
        bridge.call(signed("pay", 61000, "{\"productId\":2,\"productNum\":1,\"channel\":\"alipay\"}"));
        assertEquals("操作超时", AppTestSupport.lastToast());
        // Only the nonce changes after signing, so the sign no longer matches and the data-error
        // toast follows.
        bridge.call(signed("pay", 0, "{\"productId\":2,\"productNum\":1,\"channel\":\"alipay\"}").replace("\"nonce\":\"n1\"", "\"nonce\":\"n2\""));
        assertEquals("数据异常", AppTestSupport.lastToast());
        bridge.call(signed("close", 0, "{}").replace("\"nonce\":\"n1\"", "\"nonce\":\"n2\""));
        // Lets any background work finish, so the zero count and the open page show that both
        // refused calls truly had no effect.
        AppTestSupport.settle();
        assertEquals(0, BackendServer.start().state().table("pay_orders").size());
        assertEquals(false, page.isFinishing());
    }
}
