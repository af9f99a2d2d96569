// Backend replacement: the school's weekly menus (text per weekday or one picture); the newest is this week's.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CookApi {
    private final State st;

    private CookApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        CookApi c = new CookApi(s.state());
        s.on("phone/get_cook.do", c::cooks);
        s.on("teacher/phone/create_cook.do", c::create);
    }

    private Object cooks(Req r) {
        if (num(st.object("school"), "school_id") != r.l("school_id")) throw new Fail(1, "学校不存在");
        return SchoolApi.authoredPage(st, "cooks", r.l("school_id"), r);
    }

    private static Date date(Req r, String k) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            f.setLenient(false);
            return f.parse(r.s(k).trim());
        } catch (ParseException e) {
            throw new Fail(1, "日期格式错误 " + k);
        }
    }

    private Object create(Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("account_id"));
        if (!SchoolApi.staff(a)) throw new Fail(1, "没有发布权限");
        if (date(r, "end_date").before(date(r, "begin_date"))) throw new Fail(1, "开始时间大于结束时间");
        String pic = "", content = r.s("content", "").trim();
        if (r.l("pic_id", 0) != 0) {
            JsonObject f = st.find("files", "file_id", r.l("pic_id"));
            if (f == null) throw new Fail(1, "图片不存在");
            pic = str(f, "url");
        } else {
            JsonArray days;
            try {
                days = new JsonParser().parse(content).getAsJsonObject().getAsJsonArray("content");
            } catch (RuntimeException e) {
                days = null;
            }
            if (days == null || days.size() == 0) throw new Fail(1, "食谱内容不能为空");
        }
        long id = st.newId();
        JsonObject row = new JsonObject();
        row.addProperty("business_id", id);
        row.addProperty("business_key", "SCHOOL_COOK");
        row.addProperty("reference_id", num(a, "school_id"));
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("title", "每周食谱");
        row.addProperty("content", pic.isEmpty() ? content : "");
        row.addProperty("pic_url", pic);
        row.addProperty("begin_date", r.s("begin_date").trim());
        row.addProperty("end_date", r.s("end_date").trim());
        row.addProperty("publish_time", State.now());
        st.table("cooks").add(row);
        return id;
    }
}
