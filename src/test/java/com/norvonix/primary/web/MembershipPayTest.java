package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityPayView;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.PubVIPPayActivity;
import com.norvonix.primary.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 16, jobs 3-4: choose months, confirm, pay by Alipay: the billing stand-in answers unpaid, VIP stays as it was. */
@RunWith(RobolectricTestRunner.class)
public class MembershipPayTest {

    @Test
    public void alipayPurchaseStaysUnpaid() {
        MainActivity main = AppTestSupport.signIn("13900000004", "Abc12345");
        PubVIPPayActivity choose = Robolectric.buildActivity(PubVIPPayActivity.class).setup().get();
        AppTestSupport.click(choose, R.id.btn_yue_2);
        AppTestSupport.type(choose, R.id.ipt_pay_num, "3");
        AppTestSupport.click(choose, R.id.btn_pay_start);
        ActivityPayView pay = AppTestSupport.follow(choose, ActivityPayView.class);
        assertEquals(3, pay.getIntent().getIntExtra("vip_num", 0));
        assertTrue(((TextView) pay.findViewById(R.id.txt_order_info)).getText().toString().endsWith("3个月"));

        AppTestSupport.click(pay, R.id.pay_way_alipay);
        AppTestSupport.click(pay, R.id.btn_confirm_pay);
        AppTestSupport.waitUntil("pay answer", () -> "支付失败".equals(AppTestSupport.lastToast()));
        JsonObject order = BackendServer.start().state().table("pay_orders").get(0).getAsJsonObject();
        assertEquals("alipay", order.get("channel").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(3, order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_num").getAsInt());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }
}
