// Backend replacement: settings area: student info, relatives (list, invite, edit, delete), feedback, push switches.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.ids;
import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;

class SettingsApi {
    private final State st;

    private SettingsApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        SettingsApi a = new SettingsApi(s.state());
        s.on("phone/modify_stuinfo.do", a::modifyStudent);
        s.on("phone/get_parents_by_studentid.do", a::parents);
        s.on("parent/phone/add_parent.do", r -> a.saveParent(r, true));
        s.on("parent/phone/modify_parent.do", r -> a.saveParent(r, false));
        s.on("parent/phone/delete_parent.do", a::deleteParent);
        s.on("phone/feedback_suggest.do", a::feedback);
        s.on("api/push_config", a::pushConfig);
    }

    private Object modifyStudent(Req r) {
        JsonObject s = st.row("students", "student_id", r.l("student_id"));
        if (!st.object("parent_right").get("modify_student").getAsBoolean()) throw new Fail(1, "没有修改学生信息的权限");
        if (r.s("student_name").trim().isEmpty()) throw new Fail(1, "姓名不能为空");
        s.addProperty("student_name", r.s("student_name"));
        s.addProperty("sex", r.l("sex"));
        s.addProperty("birthday", r.s("birthday"));
        return null;
    }

    private Object parents(Req r) {
        JsonObject s = st.row("students", "student_id", r.l("student_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!ids(a, "student_ids").contains(num(s, "student_id"))) continue;
            JsonObject v = new JsonObject();
            v.add("student_id", s.get("student_id"));
            v.addProperty("account_name", str(a, "name"));
            v.add("account_id", a.get("account_id"));
            v.addProperty("picture_id", num(a, "picture_id"));
            v.addProperty("picture_url", str(a, "picture_url"));
            v.addProperty("account_no", str(a, "account_no"));
            v.addProperty("is_first", num(a, "account_id") == num(s, "first_account_id"));
            v.addProperty("relation", str(a, "relation"));
            v.addProperty("parent_inout", a.has("parent_inout") && a.get("parent_inout").getAsBoolean());
            v.addProperty("im_id", "im_" + num(a, "account_id"));
            out.add(v);
        }
        return out;
    }

    private JsonObject firstParentsStudent(Req r) {
        JsonObject s = st.row("students", "student_id", r.l("student_id"));
        if (num(s, "first_account_id") != r.l("first_account_id")) throw new Fail(1, "只有第一家长可以管理亲友");
        return s;
    }

    private Object saveParent(Req r, boolean add) {
        JsonObject s = firstParentsStudent(r);
        long sid = num(s, "student_id");
        for (JsonElement e : new JsonParser().parse(r.s("parents")).getAsJsonObject().getAsJsonArray("parents")) {
            JsonObject p = e.getAsJsonObject();
            String no = str(p, "account_no").trim();
            JsonObject a = add ? st.account(no) : st.row("accounts", "account_id", num(p, "account_id"));
            if (add) {
                if (!no.matches("1\\d{10}")) throw new Fail(1, "手机号码错误");
                if (a != null && ids(a, "student_ids").contains(sid)) throw new Fail(1, "该号码已是孩子的亲友");
                if (parentCount(sid) - 1 >= st.object("parent_right").get("invite_num").getAsInt()) throw new Fail(1, "亲友数量已满");
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("account_id", st.newId());
                    a.addProperty("account_no", no);
                    a.add("account_types", new JsonArray());
                    a.addProperty("sex", "");
                    a.addProperty("password", State.md5(no.substring(no.length() - 6)));
                    a.addProperty("picture_id", 0);
                    a.addProperty("picture_url", "");
                    st.table("accounts").add(a);
                }
                if (!ids(a, "account_types").contains(3L)) a.getAsJsonArray("account_types").add(3);
                if (!a.has("student_ids")) a.add("student_ids", new JsonArray());
                a.getAsJsonArray("student_ids").add(sid);
            } else if (!ids(a, "student_ids").contains(sid)) {
                throw new Fail(1, "不是该学生的亲友");
            }
            a.addProperty("name", str(p, "account_name"));
            a.addProperty("relation", str(p, "relation"));
            a.addProperty("parent_inout", num(p, "parent_inout") == 1);
            if (num(p, "picture_id") != 0) {
                a.addProperty("picture_id", num(p, "picture_id"));
                a.addProperty("picture_url", str(st.row("files", "file_id", num(p, "picture_id")), "url"));
            }
        }
        return null;
    }

    private int parentCount(long sid) {
        int n = 0;
        for (JsonElement e : st.table("accounts")) if (ids(e.getAsJsonObject(), "student_ids").contains(sid)) n++;
        return n;
    }

    private Object deleteParent(Req r) {
        JsonObject s = st.row("students", "student_id", r.l("student_id"));
        JsonObject a = st.row("accounts", "account_id", r.l("account_id"));
        if (num(s, "first_account_id") == num(a, "account_id")) throw new Fail(1, "不能删除第一家长");
        if (!ids(a, "student_ids").contains(num(s, "student_id"))) throw new Fail(1, "不是该学生的亲友");
        a.getAsJsonArray("student_ids").remove(new JsonPrimitive(num(s, "student_id")));
        return null;
    }

    private Object feedback(Req r) {
        st.row("accounts", "account_id", r.l("account_id"));
        if (r.s("content").trim().isEmpty()) throw new Fail(1, "内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("account_id", r.l("account_id"));
        f.addProperty("content", r.s("content"));
        f.addProperty("time", State.now());
        st.table("feedback").add(f);
        return null;
    }

    private Object pushConfig(Req r) {
        long account = num(st.row("accounts", "account_id", r.l("accountId")), "account_id");
        String type = r.s("accountType");
        JsonObject mine = null;
        for (JsonElement e : st.table("push_config")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "account_id") == account && str(o, "account_type").equals(type)) mine = o;
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("account_id", account);
            mine.addProperty("account_type", type);
            mine.add("push", new JsonObject());
            st.table("push_config").add(mine);
        }
        JsonObject push = mine.getAsJsonObject("push");
        if (r.p.containsKey("pushKey")) {
            push.addProperty(r.s("pushKey"), Boolean.parseBoolean(r.s("isPush")));
            return null;
        }
        JsonArray out = new JsonArray();
        JsonElement keys = st.object("push_keys").get(type);
        if (keys == null) throw new Fail(1, "没有该角色的推送设置");
        for (JsonElement k : keys.getAsJsonArray()) {
            JsonObject v = new JsonObject();
            v.add("push_key", k);
            v.addProperty("push", !push.has(k.getAsString()) || push.get(k.getAsString()).getAsBoolean());
            out.add(v);
        }
        return out;
    }
}
