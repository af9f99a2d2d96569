// Backend replacement: staff details and the staff statistics of a school.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.ids;
import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.Map;
import java.util.TreeMap;

class MessagesApi {
    static void register(BackendServer s) {
        final State st = s.state();
        s.on("master/phone/get_single_teacher.do", r -> detail(st, r));
        s.on("master/phone/get_teachers_report.do", r -> report(st, r));
    }

    private static boolean staff(JsonObject a) {
        return ids(a, "account_types").contains(1L) || ids(a, "account_types").contains(2L);
    }

    private static Object detail(State st, Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("teacher_id"));
        if (a == null || !staff(a)) throw new Fail(1, "教师不存在");
        JsonObject t = new JsonObject();
        t.addProperty("account_name", str(a, "name"));
        for (String k : new String[]{"account_id", "picture_id", "picture_url", "account_no", "position", "employ_date", "birth", "salary", "address", "note"})
            t.addProperty(k, str(a, k));
        t.addProperty("sex", num(a, "sex"));
        return t;
    }

    /** Staff counted by position (type 1), sex (2) or age (3, from the birth year). */
    private static Object report(State st, Req r) {
        int type = r.i("type");
        if (type < 1 || type > 3) throw new Fail(1, "统计类型错误");
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonElement e : st.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!staff(a) || num(a, "school_id") != r.l("school_id")) continue;
            String key;
            if (type == 1) key = str(a, "position").isEmpty() ? "未设职务" : str(a, "position");
            else if (type == 2) key = num(a, "sex") == 1 ? "男" : "女";
            else if (str(a, "birth").length() < 4) key = "未知";
            else {
                int age = java.time.LocalDate.now().getYear() - Integer.parseInt(str(a, "birth").substring(0, 4));
                key = age < 30 ? "30岁以下" : age < 40 ? "30-39岁" : "40岁以上";
            }
            counts.merge(key, 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        int sort = 0;
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("name", c.getKey());
            v.addProperty("value", String.valueOf(c.getValue()));
            v.addProperty("sort", ++sort);
            out.add(v);
        }
        return out;
    }
}
