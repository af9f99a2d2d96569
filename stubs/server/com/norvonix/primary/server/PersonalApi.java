// Backend replacement: personal tab — notices (list, publish, confirm; homework confirmations too), system notices, address books, groups.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.ids;
import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

class PersonalApi {
    private final State st;

    private PersonalApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        PersonalApi p = new PersonalApi(s.state());
        s.on("phone/get_system_announce.do", r -> p.page(p.st.table("system_announces"), r, null));
        s.on("phone/get_announce.do", p::notices);
        s.on("phone/publish_announce.do", p::publish);
        s.on("parent/phone/confirm_classevent.do", p::confirm);
        s.on("teacher/phone/get_unconfirm_event.do", p::unconfirmed);
        s.on("teacher/phone/getteachers.do", r -> p.staff(r.l("school_id"), 0));
        s.on("phone/get_teachers_byclassId.do", r -> p.staff(0, r.l("class_id")));
        s.on("phone/get_teacher_list.do", p::addressBook);
        s.on("phone/get_team.do", r -> p.teams(r.l("type"), 0));
        s.on("teacher/phone/get_parents_byclassid.do", p::classParents);
    }

    /** Rows sorted newest first; tagid 0 = first page, forward 1 = newer than tagid, 0 = older. */
    private JsonArray page(JsonArray table, Req r, Predicate<JsonObject> visible) {
        long tag = r.l("tagid", 0);
        boolean newer = r.l("forward", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "business_id");
            if ((tag == 0 || (newer ? id > tag : id < tag)) && (visible == null || visible.test(o))) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "business_id"), num(x, "business_id")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, (int) Math.min(rows.size(), r.l("page_size", 10)))) out.add(o);
        return out;
    }

    private Object notices(Req r) {
        long account = r.l("account_id"), student = r.l("student_id", 0);
        JsonObject s = student == 0 ? null : st.find("students", "student_id", student);
        return page(st.table("notices"), r, n -> {
            if (num(n, "reference_id") != r.l("school_id")) return false;
            if (num(n, "account_id") == account || r.l("app_type") == 1) return true;
            List<Long> to = ids(n, "relation_ids");
            switch ((int) num(n, "type")) {
                case 2: return s != null && to.contains(num(s, "class_id"));
                case 4: return s != null && to.contains(student);
                case 5: return s == null && to.contains(account);
                case 6: for (long t : to) if (ids(st.find("teams", "teamId", t), "members").contains(s == null ? account : student)) return true;
                default: return false;
            }
        });
    }

    private Object publish(Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("account_id"));
        if (a == null) throw new Fail(1, "账号不存在");
        if (r.s("title").trim().isEmpty()) throw new Fail(1, "标题不能为空");
        int type = r.i("type");
        String table = type == 2 ? "classes" : type == 4 ? "students" : type == 5 ? "accounts" : "teams";
        String key = type == 2 ? "class_id" : type == 4 ? "student_id" : type == 5 ? "account_id" : "teamId";
        String name = type == 2 ? "class_name" : type == 4 ? "student_name" : type == 5 ? "name" : "teamName";
        JsonArray to = new JsonArray();
        StringBuilder receivers = new StringBuilder();
        for (String id : r.s("relation_ids").split(",")) {
            JsonObject o = st.find(table, key, id.trim());
            if (o == null) throw new Fail(1, "通知对象不存在: " + id);
            to.add(num(o, key));
            receivers.append(receivers.length() == 0 ? "" : "、").append(str(o, name));
        }
        JsonArray pics = new JsonArray();
        for (String id : r.s("picture_ids", "").split(",")) {
            if (!id.trim().isEmpty()) pics.add(str(st.find("files", "file_id", id.trim()), "url"));
        }
        JsonObject n = new JsonObject();
        n.addProperty("business_id", st.newId());
        n.addProperty("business_key", "NOTICE");
        n.addProperty("reference_id", r.l("school_id"));
        n.addProperty("type", type);
        n.add("relation_ids", to);
        n.addProperty("receivers", receivers.toString());
        n.addProperty("title", r.s("title"));
        n.addProperty("content", r.s("content", ""));
        n.addProperty("send_sms", Boolean.parseBoolean(r.s("send_sms", "false")));
        n.addProperty("account_id", num(a, "account_id"));
        n.addProperty("account_name", str(a, "name"));
        n.addProperty("publish_time", State.now());
        n.add("picture_urls", pics);
        n.add("confirmed", new JsonArray());
        st.table("notices").add(n);
        return num(n, "business_id");
    }

    private JsonObject notice(long id) {
        JsonObject n = st.find("notices", "business_id", id);
        if (n == null) throw new Fail(1, "通知不存在或已删除");
        return n;
    }

    /** The business that "type" names: 10004 a homework (addressed to its class), else (10001) a notice. */
    private JsonObject business(Req r) {
        if (r.l("type", 10001) != 10004) return notice(r.l("business_id"));
        JsonObject h = st.row("homeworks", "business_id", r.l("business_id"));
        if (!h.has("confirmed")) h.add("confirmed", new JsonArray());
        return h;
    }

    private Object confirm(Req r) {
        JsonObject n = business(r);
        long student = r.l("student_id");
        if (!ids(n, "confirmed").contains(student)) n.getAsJsonArray("confirmed").add(student);
        return null;
    }

    private Object unconfirmed(Req r) {
        JsonObject n = business(r);
        List<Long> to = ids(n, "relation_ids");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("students")) {
            JsonObject s = e.getAsJsonObject();
            long id = num(s, "student_id");
            boolean addressed = n.has("class_id") ? num(s, "class_id") == num(n, "class_id")
                    : num(n, "type") == 2 ? to.contains(num(s, "class_id")) : num(n, "type") == 4 && to.contains(id);
            if (addressed && !ids(n, "confirmed").contains(id)) {
                JsonObject v = new JsonObject();
                v.addProperty("name", str(s, "student_name"));
                v.addProperty("value", id);
                out.add(v);
            }
        }
        return out;
    }

    private JsonObject member(JsonObject a) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"account_id", "account_no", "picture_id", "picture_url", "position", "sex", "cornet", "course"})
            v.addProperty(k, str(a, k));
        v.addProperty("account_name", str(a, "name"));
        v.addProperty("im_id", "im_" + num(a, "account_id"));
        return v;
    }

    /** Staff of a school (schoolId != 0) or the teachers of a class. */
    private JsonArray staff(long schoolId, long classId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            boolean staff = ids(a, "account_types").contains(1L) || ids(a, "account_types").contains(2L);
            if (staff && (schoolId != 0 ? num(a, "school_id") == schoolId : ids(a, "class_ids").contains(classId))) {
                JsonObject v = member(a);
                v.addProperty("class_id", classId);
                out.add(v);
            }
        }
        return out;
    }

    /** Groups of one kind (1 staff, 2 students) under a parent group (0 = top level), with members and sub-groups. */
    private JsonArray teams(long type, long parent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("teams")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "type") != type || num(t, "parent") != parent) continue;
            JsonObject v = new JsonObject();
            v.add("teamId", t.get("teamId"));
            v.add("teamName", t.get("teamName"));
            v.addProperty("parent", parent);
            JsonArray members = new JsonArray();
            for (long id : ids(t, "members")) {
                JsonObject a = st.find(type == 1 ? "accounts" : "students", type == 1 ? "account_id" : "student_id", id);
                if (a != null) members.add(type == 1 ? member(a) : a);
            }
            v.add("members", members);
            v.add("children", teams(type, num(t, "teamId")));
            out.add(v);
        }
        return out;
    }

    private Object addressBook(Req r) {
        JsonArray insulation = staff(r.l("schoolId"), 0);
        for (JsonElement e : st.table("teams"))
            if (num(e.getAsJsonObject(), "type") == 1) for (long id : ids(e.getAsJsonObject(), "members"))
                for (int i = insulation.size() - 1; i >= 0; i--)
                    if (num(insulation.get(i).getAsJsonObject(), "account_id") == id) insulation.remove(i);
        JsonObject t = new JsonObject();
        t.add("teams", teams(1, 0));
        t.add("insulation", insulation);
        return t;
    }

    private Object classParents(Req r) {
        long classId = r.l("class_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "class_id") != classId) continue;
            JsonObject v = new JsonObject();
            v.add("student_name", s.get("student_name"));
            v.addProperty("cornet", str(s, "cornet"));
            JsonArray parents = new JsonArray();
            for (JsonElement g : guardians(num(s, "student_id"))) {
                JsonObject p = g.getAsJsonObject();
                p.addProperty("class_id", classId);
                p.addProperty("im_id", "im_" + num(p, "account_id"));
                parents.add(p);
            }
            v.add("parents", parents);
            out.add(v);
        }
        return out;
    }

    private JsonArray guardians(long studentId) {
        JsonObject s = st.find("students", "student_id", studentId);
        if (s == null) throw new Fail(1, "学生不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!ids(a, "student_ids").contains(studentId)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("student_id", studentId);
            v.addProperty("account_id", num(a, "account_id"));
            v.addProperty("account_name", str(a, "name"));
            v.addProperty("account_no", str(a, "account_no"));
            v.addProperty("relation", str(a, "relation"));
            v.addProperty("picture_id", num(a, "picture_id"));
            v.addProperty("picture_url", str(a, "picture_url"));
            v.addProperty("is_first", num(s, "first_account_id") == num(a, "account_id"));
            v.addProperty("parent_inout", false);
            out.add(v);
        }
        return out;
    }
}
