// Backend replacement: web modules' publish categories, online cameras, and the pay order (DES payload; never marks an order paid).
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.ids;
import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class WebApi {
    /** Key of the app's request payload, and of the order it gets back from the web page's bridge. */
    static final String REQUEST_KEY = "CHANGEME", REPLY_KEY = "YOUR_DES_KEY";
    private final State st;

    private WebApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        WebApi w = new WebApi(s.state());
        s.on("interface/get_online_list.do", w::cameras);
        s.on("pay", w::pay);
    }

    private Object cameras(Req r) {
        long type = r.l("account_type"), business = r.l("business_id");
        if (st.find("accounts", "account_id", r.l("account_id")) == null) throw new Fail(1, "账号不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("online_videos")) {
            JsonObject v = e.getAsJsonObject();
            boolean mine = type == 1 ? num(st.object("school"), "school_id") == business
                    : ids(v, "class_ids").isEmpty() || ids(v, "class_ids").contains(business);
            if (mine) out.add(v);
        }
        return out;
    }

    private Object pay(Req r) throws Exception {
        String data = r.s("data");
        boolean older = data.contains("%"); // the membership screen encodes its payload twice and reads the reply with the request key
        if (older) data = URLDecoder.decode(data, "UTF-8");
        JsonObject order;
        try {
            String plain = new String(des(Cipher.DECRYPT_MODE, REQUEST_KEY, Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
            order = new JsonParser().parse(URLDecoder.decode(plain, "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(1, "订单数据无法解密");
        }
        if (st.find("accounts", "account_id", num(order, "buyer_id")) == null) throw new Fail(1, "买家不存在");
        double total = 0;
        for (JsonElement e : order.getAsJsonArray("products")) {
            JsonObject p = st.find("pay_products", "product_id", num(e.getAsJsonObject(), "product_id"));
            long n = num(e.getAsJsonObject(), "product_num");
            if (p == null || n <= 0) throw new Fail(1, "商品不存在");
            total += (num(p, "product_id") == 1 ? monthPrice(n) : p.get("price").getAsDouble()) * n;
        }
        String channel = str(order, "channel"), no = "P" + (10000 + st.table("pay_orders").size());
        JsonObject a = new JsonObject();
        a.addProperty("order_no", no);
        a.addProperty("channel", channel);
        switch (channel) {
            case "alipay":
                a.addProperty("order_info", "out_trade_no=\"" + no + "\"&total_fee=\"" + total + "\"");
                break;
            case "wx":
                a.addProperty("app_id", "wx_app");
                a.addProperty("partner_id", "1000001");
                a.addProperty("prepare_id", "prepay_" + no);
                a.addProperty("package", "Sign=WXPay");
                a.addProperty("nonce_str", State.md5(no).substring(0, 16));
                a.addProperty("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
                a.addProperty("sign", State.md5(no + total));
                break;
            case "yeepay_wap":
                a.addProperty("data", Base64.getEncoder().encodeToString((no + ":" + total).getBytes(StandardCharsets.UTF_8)));
                a.addProperty("merchantaccount", "10000001");
                a.addProperty("url", st.url() + "yeepay/wap");
                a.addProperty("encryptkey", State.md5(no));
                break;
            case "ywt_pay":
                a.addProperty("requestUrl", st.url() + "ywt/pay");
                a.addProperty("jsonRequestData", "{\"orderNo\":\"" + no + "\",\"amount\":\"" + total + "\"}");
                break;
            default:
                throw new Fail(1, "不支持的支付方式");
        }
        JsonObject row = order.deepCopy();
        row.addProperty("order_no", no);
        row.addProperty("total", total);
        row.addProperty("state", "unpaid");
        st.table("pay_orders").add(row);
        return Collections.singletonMap("data", Base64.getEncoder().encodeToString(
                des(Cipher.ENCRYPT_MODE, older ? REQUEST_KEY : REPLY_KEY, URLEncoder.encode(a.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8))));
    }

    /** Membership is sold by the month at the rights' prices: the yearly rate from 12 months on, unless the school charges per term. */
    private double monthPrice(long months) {
        JsonObject right = st.object("parent_right");
        boolean year = months >= 12 && !right.get("is_term_pay").getAsBoolean();
        return right.get(year ? "vip_year_price" : "vip_month_price").getAsDouble();
    }

    static byte[] des(int mode, String key, byte[] in) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k, 0, 8));
        return c.doFinal(in);
    }
}
