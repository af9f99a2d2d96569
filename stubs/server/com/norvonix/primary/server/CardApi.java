// Backend replacement: attendance cards (list, lost/found, bind, rename) and the card reader's student cards and swipe upload.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;

class CardApi {
    private final State st;

    private CardApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        CardApi c = new CardApi(s.state());
        s.on("phone/get_cardlist.do", c::list);
        s.on("phone/v2/set_cardstate.do", c::setState);
        s.on("phone/v2/bind_cardno.do", c::bind);
        s.on("phone/mod_card.do", c::rename);
        s.on("hardware/get_stucards_byschoolid.do", c::schoolCards);
        s.on("hardware/upload_attendence.do", c::upload);
    }

    private boolean owns(JsonObject card, Req r) {
        return num(card, "relation_id") == r.l("relation_id") && num(card, "type") == r.l("type");
    }

    private Object list(Req r) {
        JsonObject owner = r.l("type") == 2 ? st.find("students", "student_id", r.l("relation_id")) : st.find("accounts", "account_id", r.l("relation_id"));
        if (owner == null) throw new Fail(1, "用户不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (!owns(c, r)) continue;
            JsonObject v = c.deepCopy();
            v.addProperty("picture_url", str(owner, "picture_url"));
            v.addProperty("portrait_id", num(owner, "picture_id"));
            out.add(v);
        }
        return out;
    }

    private Object setState(Req r) {
        JsonObject c = st.find("cards", "card_number", r.s("card_number").trim());
        if (c == null || !owns(c, r)) throw new Fail(1, "卡不存在");
        long state = r.l("card_state");
        if (state != 1 && state != 2) throw new Fail(1, "卡状态错误");
        c.addProperty("card_state", state);
        return null;
    }

    private Object bind(Req r) {
        String no = r.s("card_number").trim(), name = r.s("card_name").trim();
        if (name.isEmpty()) throw new Fail(-1, "请填写卡名");
        JsonObject c = st.find("cards", "card_number", no);
        if (c == null) throw new Fail(-1, "卡号不存在");
        if (num(c, "relation_id") != 0) throw new Fail(1, "该卡已被绑定");
        c.addProperty("relation_id", r.l("relation_id"));
        c.addProperty("type", r.l("type"));
        c.addProperty("card_name", name);
        c.addProperty("card_state", 1);
        return null;
    }

    private Object rename(Req r) {
        JsonObject c = st.find("cards", "business_id", r.l("business_id"));
        String name = r.s("card_name").trim();
        if (c == null || num(c, "relation_id") == 0 || name.isEmpty()) throw new Fail(1, "修改失败");
        c.addProperty("card_name", name);
        return null;
    }

    private Object schoolCards(Req r) {
        if (num(st.object("school"), "school_id") != r.l("school_id")) throw new Fail(1, "学校不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("students")) {
            JsonObject s = e.getAsJsonObject(), v = new JsonObject(), k = st.find("classes", "class_id", num(s, "class_id"));
            if (k == null || num(k, "school_id") != r.l("school_id")) continue;
            for (String f : new String[]{"student_id", "student_name", "picture_url", "sex"}) v.add(f, s.get(f));
            v.addProperty("class_name", str(k, "class_name"));
            JsonArray cards = new JsonArray();
            for (JsonElement ce : st.table("cards")) {
                JsonObject c = ce.getAsJsonObject();
                if (num(c, "type") == 2 && num(c, "relation_id") == num(s, "student_id")) {
                    JsonObject x = new JsonObject();
                    x.add("card_number", c.get("card_number"));
                    x.add("card_state", c.get("card_state"));
                    cards.add(x);
                }
            }
            v.add("cards", cards);
            out.add(v);
        }
        return out;
    }

    private Object upload(Req r) {
        if (num(st.object("school"), "school_id") != r.l("school_id")) throw new Fail(1, "学校不存在");
        JsonArray rows;
        try {
            rows = new JsonParser().parse(r.s("records")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(1, "记录格式错误");
        }
        long max = 0;
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (st.find("cards", "card_number", str(o, "card_no")) == null) throw new Fail(1, "卡号不存在 " + str(o, "card_no"));
            st.table("card_swipes").add(o);
            max = Math.max(max, num(o, "device_attendenceid"));
        }
        return max;
    }
}
