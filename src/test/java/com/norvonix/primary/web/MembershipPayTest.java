package com.norvonix.primary.web;

import static com.norvonix.primary.AppTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityPayView;
import com.norvonix.primary.activity.ActivityPayWebView;
import com.norvonix.primary.activity.ActivityVipConfirmActivity;
import com.norvonix.primary.activity.IntegralPopup;
import com.norvonix.primary.activity.ListSettingVipActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.NewPayWebActivity;
import com.norvonix.primary.activity.PubTermPayActivity;
import com.norvonix.primary.activity.PubVIPPayActivity;
import com.norvonix.primary.activity.WebViewCommonActivity;
import com.norvonix.primary.albumn.ClassSpaceActivity;
import com.norvonix.primary.model.VIPListItem;
import com.norvonix.primary.new_web_modular.JSInteractive;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.server.State;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Membership state, the non-member gate, choosing and paying (billing stand-ins answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MembershipPayTest {

    static JsonObject student(State s) {
        return s.find("students", "student_id", 3001);
    }

    /** The parent of 3001 signs in after the class space became a member module and 3001's membership was set. */
    static MainActivity parent(boolean vip, String expires, Consumer<State> more) {
        // The seed runs on the backend's fresh state before sign-in, so the first rights request
        // already sees these values.
        return WebModuleTest.signIn("13900000004", s -> {
            student(s).addProperty("is_vip", vip);
            student(s).addProperty("vip_expire_date", expires);
            // Only role "3"'s module tree is changed. Plain-string entries equal to "sClassSpace"
            // are replaced in place with objects marked vip:true; entries that are already objects
            // are left alone.
            for (JsonElement tab : s.object("modules").getAsJsonArray("3")) {
                JsonArray mods = tab.getAsJsonObject().getAsJsonArray("modules");
                for (int i = 0; i < mods.size(); i++) {
                    if (mods.get(i).isJsonPrimitive() && mods.get(i).getAsString().equals("sClassSpace")) {
                        JsonObject m = new JsonObject();
                        m.addProperty("identify", "sClassSpace");
                        m.addProperty("vip", true);
                        mods.set(i, m);
                    }
                }
            }
            // Runs after the defaults are set, so a caller can override any of them.
            if (more != null) more.accept(s);
        });
    }

    /** Through the reminder popup to the membership screen, once its rights request has answered. */
    static ListSettingVipActivity membership(MainActivity main) {
        // The popup is expected to follow sign-in. Its button leads to the membership screen.
        IntegralPopup popup = AppTestSupport.follow(main, IntegralPopup.class);
        AppTestSupport.click(popup, R.id.bt_zuorengwu);
        ListSettingVipActivity vip = AppTestSupport.follow(popup, ListSettingVipActivity.class);
        // Waits for the rights request, so the expiry text, the button label and the rights list
        // are final.
        AppTestSupport.settle();
        return vip;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberSeesExpiryAndRightsThenYearAlipayStaysUnpaid() {
        // The date is three days ahead, formatted with the ROOT locale so the digits do not depend
        // on the test machine's locale.
        String soon = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
        MainActivity main = parent(true, soon, null);
        // The stored expiry changes after sign-in, so the 2031 date on screen shows that the
        // screen reads the rights request and not the session built at sign-in.
        student(WebModuleTest.state()).addProperty("vip_expire_date", "2031-01-31");
        ListSettingVipActivity vip = membership(main);
        assertEquals("您是会员,会员到期时间：2031-01-31", text(vip, R.id.txt_vip_expire));
        assertEquals("立即续费", text(vip, R.id.btn_pay_vip));
        ListView rights = vip.findViewById(R.id.list_right_view);
        // Two rights: the class-space module that parent() marked as member-only sits at position
        // 1.
        assertEquals(2, rights.getAdapter().getCount());
        assertEquals("班级空间", ((VIPListItem) rights.getAdapter().getItem(1)).getName());

        AppTestSupport.click(vip, R.id.btn_pay_vip);
        NewPayWebActivity purchase = AppTestSupport.follow(vip, NewPayWebActivity.class);
        PubVIPPayActivity choose = AppTestSupport.follow(purchase, PubVIPPayActivity.class);
        assertEquals("续费有为学堂会员", text(choose, R.id.dialog_vip_title));
        // Choosing the year option and a count of 1 gives 12 months at 120.00, which is 10.00 a
        // month.
        AppTestSupport.click(choose, R.id.btn_nian_2);
        AppTestSupport.type(choose, R.id.ipt_pay_num, "1");
        assertEquals("开通会员12个月，共计120.00元", text(choose, R.id.txt_pay_rmb));
        AppTestSupport.click(choose, R.id.btn_pay_start);
        ActivityPayView pay = AppTestSupport.follow(choose, ActivityPayView.class);
        assertTrue(text(pay, R.id.txt_order_info).endsWith("12个月"));
        assertEquals("120.00元", text(pay, R.id.txt_order_price));

        AppTestSupport.click(pay, R.id.pay_way_alipay);
        AppTestSupport.click(pay, R.id.btn_confirm_pay);
        AppTestSupport.waitUntil("pay answer", () -> "支付失败".equals(AppTestSupport.lastToast()));
        JsonObject order = WebModuleTest.state().table("pay_orders").get(0).getAsJsonObject();
        assertEquals("alipay", order.get("channel").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(120.0, order.get("total").getAsDouble(), 0);
        // The order stores the number of months (12), not the number of years typed.
        assertEquals(12, order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_num").getAsInt());
        // The expiry stays at 2031-01-31 because the unpaid order changed nothing on the server.
        assertEquals("2031-01-31", student(WebModuleTest.state()).get("vip_expire_date").getAsString());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void nonMemberIsStoppedAtAMemberModuleUntilTheRightsSayMember() {
        MainActivity main = parent(false, "", null);
        // The class-space module is member-only and the student is not a member, so the tap opens
        // the confirmation screen instead of the module.
        WebModuleTest.tap(main, "sNavClass", "sClassSpace");
        ActivityVipConfirmActivity alert = AppTestSupport.follow(main, ActivityVipConfirmActivity.class);
        // The dialog's text and its confirm button are found in the newest dialog's view tree.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(withText(dialog, "你当前还不是会员，申请加入，拥有更多惊喜") != null);
        withText(dialog, "确定").performClick();
        ListSettingVipActivity vip = AppTestSupport.follow(alert, ListSettingVipActivity.class);
        // Without membership the expiry line shows the school's payment notice and the button
        // offers to open a membership.
        assertEquals(vip.getString(R.string.school_pay_notice), text(vip, R.id.txt_vip_expire));
        assertEquals("立即开通", text(vip, R.id.btn_pay_vip));

        // The backend now reports a membership. The pause and resume that follow make the screen
        // request the rights again.
        student(WebModuleTest.state()).addProperty("is_vip", true);
        student(WebModuleTest.state()).addProperty("vip_expire_date", "2031-01-31");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vip);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vip);
        AppTestSupport.waitUntil("member", () -> text(vip, R.id.btn_pay_vip).equals("立即续费"));
        // The same tap now opens the class space, so the gate follows the refreshed rights.
        WebModuleTest.tap(main, "sNavClass", "sClassSpace");
        AppTestSupport.follow(main, ClassSpaceActivity.class);

        // Giving account 104 no students makes the next rights request fail.
        WebModuleTest.state().find("accounts", "account_id", 104).add("student_ids", new JsonArray());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(vip);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(vip);
        AppTestSupport.waitUntil("refused", () -> "刷新vip权限失败！".equals(AppTestSupport.lastToast()));
        // A failed refresh keeps the member text from the last successful request.
        assertEquals("您是会员,会员到期时间：2031-01-31", text(vip, R.id.txt_vip_expire));
    }

    @Test
    public void termsArePricedByTheMonthAndThePayViewHandsOrdersToWeChatAndYwt() {
        // With is_term_pay set, the pay page offers terms instead of months.
        MainActivity main = parent(false, "", s -> s.object("parent_right").addProperty("is_term_pay", true));
        ListSettingVipActivity vip = membership(main);
        AppTestSupport.click(vip, R.id.btn_pay_vip);
        PubTermPayActivity choose = AppTestSupport.follow(AppTestSupport.follow(vip, NewPayWebActivity.class), PubTermPayActivity.class);
        // One term costs 72.00, so two terms cost 144.00.
        assertEquals("开通会员1学期，共计72.00元", text(choose, R.id.txt_pay_rmb));
        AppTestSupport.type(choose, R.id.ipt_pay_num, "2");
        assertEquals("开通会员2个学期，共计144.00元", text(choose, R.id.txt_pay_rmb));
        AppTestSupport.click(choose, R.id.btn_pay_start);
        ActivityPayView pay = AppTestSupport.follow(choose, ActivityPayView.class);
        assertTrue(text(pay, R.id.txt_order_info).endsWith("2个学期"));
        assertEquals("144.00元", text(pay, R.id.txt_order_price));
        // The bank channel is hidden on this pay view.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_way_bank).getVisibility());

        AppTestSupport.click(pay, R.id.pay_way_wx);
        AppTestSupport.click(pay, R.id.btn_confirm_pay);
        // The app is not installed, so the request stops before any order is created; the settle
        // and zero count below confirm it.
        assertEquals("未安装微信", AppTestSupport.lastToast());
        AppTestSupport.settle();
        assertEquals(0, WebModuleTest.state().table("pay_orders").size());

        AppTestSupport.click(pay, R.id.pay_way_yiwangtong);
        AppTestSupport.click(pay, R.id.btn_confirm_pay);
        WebViewCommonActivity post = AppTestSupport.follow(pay, WebViewCommonActivity.class);
        // The ywt channel hands its payment to WebViewCommonActivity: the address goes in "urlKey"
        // and the JSON body, with amount "144.0", in "dateKey".
        assertTrue(post.getIntent().getStringExtra("urlKey").endsWith("ywt/pay"));
        assertTrue(post.getIntent().getStringExtra("dateKey").contains("\"amount\":\"144.0\""));
        JsonObject order = WebModuleTest.state().table("pay_orders").get(0).getAsJsonObject();
        assertEquals("ywt_pay", order.get("channel").getAsString());
        // Two terms are stored as 12 months, 6 months per term, at 12.00 a month.
        assertEquals(12, order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_num").getAsInt());
        assertEquals("unpaid", order.get("state").getAsString());
    }

    /** WeChat as the served SDK checks it: package com.tencent.mm with the signature the SDK expects and a pay entry. */
    static void installWeChat() throws Exception {
        // The SDK's expected signature is read from its own constant by reflection, so the fake
        // package passes the SDK's signature check.
        java.lang.reflect.Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) sig.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The meta-data names the pay entry class, and the SDK starts that component.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Installing through the shadow package manager makes the SDK's check for the installed
        // app succeed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    @Test
    public void weChatInstalledGetsTheServersOrderThroughTheSdkAndNothingIsPaid() throws Exception {
        installWeChat();
        MainActivity main = parent(false, "", null);
        ListSettingVipActivity vip = membership(main);
        AppTestSupport.click(vip, R.id.btn_pay_vip);
        PubVIPPayActivity choose = AppTestSupport.follow(AppTestSupport.follow(vip, NewPayWebActivity.class), PubVIPPayActivity.class);
        // No count is typed, so the default choice applies.
        AppTestSupport.click(choose, R.id.btn_pay_start);
        ActivityPayView pay = AppTestSupport.follow(choose, ActivityPayView.class);
        AppTestSupport.click(pay, R.id.pay_way_wx);
        AppTestSupport.click(pay, R.id.btn_confirm_pay);
        AppTestSupport.waitUntil("WeChat started", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent wx = shadowOf(pay).getNextStartedActivity();
        assertEquals("com.tencent.mm/com.tencent.mm.PayEntry", wx.getComponent().flattenToString());
        JsonObject order = WebModuleTest.state().table("pay_orders").get(0).getAsJsonObject();
        String no = order.get("order_no").getAsString();
        assertEquals("wx", order.get("channel").getAsString());
        assertEquals("1000001", wx.getStringExtra("_wxapi_payreq_partnerid"));
        // The prepay id is "prepay_" followed by the server's order number. This ties the started
        // intent to the stored row.
        assertEquals("prepay_" + no, wx.getStringExtra("_wxapi_payreq_prepayid"));
        // The sign is State.md5 over the order number followed by the total as a double, e.g.
        // order P10000 with total 120.0 signs "P10000120.0".
        assertEquals(State.md5(no + order.get("total").getAsDouble()), wx.getStringExtra("_wxapi_payreq_sign"));
        assertEquals(pay.getPackageName(), wx.getStringExtra("_mmessage_appPackage"));
        // After everything settles, the order is still unpaid and the student is still not a
        // member, because only the server can change either.
        AppTestSupport.settle();
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(false, student(WebModuleTest.state()).get("is_vip").getAsBoolean());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void alipaySayingPaidLeadsBackToMembershipWhereTheServerStillDecides() {
        MainActivity main = parent(false, "", null);
        ListSettingVipActivity vip = membership(main);
        AppTestSupport.click(vip, R.id.btn_pay_vip);
        PubVIPPayActivity choose = AppTestSupport.follow(AppTestSupport.follow(vip, NewPayWebActivity.class), PubVIPPayActivity.class);
        assertEquals("开通会员12个月，共计120.00元", text(choose, R.id.txt_pay_rmb));
        AppTestSupport.click(choose, R.id.btn_pay_start);
        ActivityPayView pay = AppTestSupport.follow(choose, ActivityPayView.class);
        AppTestSupport.click(pay, R.id.pay_way_alipay);
        PayTask.answer = "resultStatus={9000};memo={};result={}";
        try {
            AppTestSupport.click(pay, R.id.btn_confirm_pay);
            // A reported success sends the user back to the membership screen with "refresh" set
            // to true.
            ListSettingVipActivity back = AppTestSupport.follow(pay, ListSettingVipActivity.class);
            assertEquals("支付成功", AppTestSupport.lastToast());
            assertTrue(back.getIntent().getBooleanExtra("refresh", false));
            AppTestSupport.settle();
            // The server still has the order unpaid, so after the refresh the button still offers
            // to open a membership.
            assertEquals("立即开通", text(back, R.id.btn_pay_vip));
            assertEquals("unpaid", WebModuleTest.state().table("pay_orders").get(0).getAsJsonObject().get("state").getAsString());
        } finally {
            // Put back in finally so later tests in the same process get the cancelled answer,
            // even when an assertion above fails.
            PayTask.answer = "resultStatus={6001};memo={用户中途取消};result={}";
        }
    }

    @Test
    public void bridgePayWithoutWeChatFailsAndYeepayLoadsItsPage() {
        NewWebModularActivity page = JsBridgeTest.page();
        JSInteractive bridge = (JSInteractive) shadowOf(JsBridgeTest.web(page)).getJavascriptInterface("adwebkit");
        // Three of product 1 come to 36.0, which is 12.0 each. The order is stored before the
        // check for the app fails.
        bridge.call(JsBridgeTest.signed("pay", 0, "{\"productId\":1,\"productNum\":3,\"channel\":\"wx\"}"));
        String result = JsBridgeTest.callback(page);
        assertTrue(result, result.contains("\"code\":\"9999\"") && result.contains("未安装微信"));
        JsonObject order = WebModuleTest.state().table("pay_orders").get(0).getAsJsonObject();
        assertEquals("wx", order.get("channel").getAsString());
        assertEquals(36.0, order.get("total").getAsDouble(), 0);
        assertEquals("unpaid", order.get("state").getAsString());

        bridge.call(JsBridgeTest.signed("pay", 0, "{\"productId\":1,\"productNum\":1,\"channel\":\"yeepay_wap\"}"));
        ActivityPayWebView yeepay = AppTestSupport.follow(page, ActivityPayWebView.class);
        // This time the yeepay page loads its address in its own web view, built from the backend
        // base plus "yeepay/wap?data=" and the same merchant fields.
        String url = shadowOf((WebView) yeepay.findViewById(R.id.pay_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(WebModuleTest.state().url() + "yeepay/wap?data=") && url.contains("&merchantaccount=10000001&encryptkey="));
    }
}
