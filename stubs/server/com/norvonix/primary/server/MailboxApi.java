// Backend replacement: principal mailbox, parents' messages to the class, repair requests, class usage and invitations.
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

class MailboxApi {
    private final State st;

    private MailboxApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        MailboxApi m = new MailboxApi(s.state());
        s.on("master/phone/get_parent_feed.do", r -> m.letters(r, "school_id"));
        s.on("parent/phone/getleave_message.do", r -> m.letters(r, "parent_id"));
        s.on("parent/phone/leave_message.do", m::leave);
        s.on("phone/get_class_usage.do", m::usage);
        s.on("phone/invit_parent.do", m::invite);
        s.on("api/parentMsgs", m::parentMsgs);
        s.on("api/repair", m::repairs);
        s.on("api/repair/repairTopic", m::topics);
        s.on("api/repair/detail", r -> m.repair(m.findRepair(r.l("repairId"))));
        s.on("api/repair/opt", m::opt);
    }

    private JsonObject row(String table, String key, long id) {
        JsonObject o = st.find(table, key, id);
        return o != null ? o : new JsonObject();
    }

    private JsonObject letter(JsonObject l) {
        JsonObject v = l.deepCopy();
        JsonObject parent = row("accounts", "account_id", num(l, "parent_id")), student = row("students", "student_id", num(l, "student_id"));
        v.addProperty("account_name", str(parent, "name"));
        v.addProperty("picture_url", str(parent, "picture_url"));
        v.addProperty("student_name", str(student, "student_name"));
        v.addProperty("class_name", str(row("classes", "class_id", num(student, "class_id")), "class_name"));
        for (JsonElement e : v.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject();
            for (String side : new String[]{"sender", "receiver"}) {
                JsonObject p = row("accounts", "account_id", num(r, side + "_id"));
                r.addProperty(side + "_name", str(p, "name"));
                r.addProperty(side + "_picture_url", str(p, "picture_url"));
            }
        }
        return v;
    }

    private Object letters(Req r, String key) {
        long owner = r.l(key), tag = r.l("tagid", 0);
        boolean newer = r.l("forward", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.table("parent_letters")) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "business_id");
            if (num(o, key) == owner && (tag == 0 || (newer ? id > tag : id < tag))) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "business_id"), num(x, "business_id")));
        int size = (int) r.l("page_size", 10);
        if (newer && tag != 0 && rows.size() > size) rows = rows.subList(rows.size() - size, rows.size());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(size, rows.size()))) out.add(letter(o));
        return out;
    }

    private Object leave(Req r) {
        if (r.s("content", "").trim().isEmpty()) throw new Fail(1, "留言内容不能为空");
        JsonObject parent = st.find("accounts", "account_id", r.l("parent_id"));
        if (parent == null || !ids(parent, "student_ids").contains(r.l("student_id"))) throw new Fail(1, "不是该学生的家长");
        JsonObject l = new JsonObject();
        l.addProperty("business_id", st.newId());
        l.addProperty("business_key", "MANAGER_MAIL");
        l.addProperty("reference_id", r.l("school_id"));
        l.addProperty("school_id", r.l("school_id"));
        l.addProperty("parent_id", num(parent, "account_id"));
        l.addProperty("student_id", r.l("student_id"));
        l.addProperty("content", r.s("content"));
        l.addProperty("publish_time", State.now());
        l.add("replies", new JsonArray());
        st.table("parent_letters").add(l);
        return null;
    }

    private int usageState(JsonObject student) {
        for (JsonElement e : st.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("last_login") && a.has("student_ids") && ids(a, "student_ids").contains(num(student, "student_id"))) return 0;
        }
        return student.has("invited") ? 1 : -1;
    }

    private Object usage(Req r) {
        long classId = r.l("class_id");
        JsonArray rows = new JsonArray();
        int used = 0;
        for (JsonElement e : st.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "class_id") != classId) continue;
            JsonObject v = new JsonObject();
            for (String k : new String[]{"student_id", "student_name", "picture_url"}) v.add(k, s.get(k));
            v.addProperty("state", usageState(s));
            if (usageState(s) == 0) used++;
            rows.add(v);
        }
        JsonObject t = new JsonObject();
        t.addProperty("used_pct", rows.size() == 0 ? "0%" : used * 100 / rows.size() + "%");
        t.addProperty("used_number", used);
        t.addProperty("non_used_number", rows.size() - used);
        t.add("student_array", rows);
        return t;
    }

    private Object invite(Req r) {
        JsonObject s = st.find("students", "student_id", r.l("student_id"));
        if (s == null) throw new Fail(1, "学生不存在");
        if (usageState(s) == 0) throw new Fail(1, "家长已在使用");
        s.addProperty("invited", r.l("account_id"));
        return null;
    }

    private Object parentMsgs(Req r) {
        if (r.p.containsKey("content")) {
            if (r.s("content").trim().isEmpty()) throw new Fail(1, "留言内容不能为空");
            JsonObject parent = st.find("accounts", "account_id", r.l("parentId"));
            if (parent == null || !ids(parent, "student_ids").contains(r.l("studentId"))) throw new Fail(1, "不是该学生的家长");
            JsonObject m = new JsonObject();
            m.addProperty("msgId", st.newId());
            for (String k : new String[]{"schoolId", "parentId", "studentId", "classId"}) m.addProperty(k, r.l(k));
            m.addProperty("content", r.s("content"));
            m.addProperty("createTime", State.now());
            m.addProperty("status", 0);
            st.table("parent_msgs").add(m);
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("parent_msgs")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "classId") != r.l("classId") || num(m, "studentId") != r.l("studentId")) continue;
            JsonObject v = m.deepCopy();
            v.addProperty("parentName", str(row("accounts", "account_id", num(m, "parentId")), "name"));
            out.add(v);
        }
        return out;
    }

    private JsonObject findRepair(long id) {
        JsonObject o = st.find("repairs", "repairId", id);
        if (o == null) throw new Fail(1, "报修不存在");
        return o;
    }

    private JsonObject repair(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("topicDesc", str(row("repair_topics", "topicId", num(o, "topicId")), "topicDesc"));
        List<String> urls = new ArrayList<>();
        for (String id : str(o, "fileIds").split(",")) if (!id.trim().isEmpty()) urls.add(str(row("files", "file_id", Long.parseLong(id.trim())), "url"));
        v.addProperty("fileUrls", String.join(",", urls));
        for (JsonElement e : v.getAsJsonArray("operations")) {
            JsonObject p = row("accounts", "account_id", num(e.getAsJsonObject(), "operatorId"));
            e.getAsJsonObject().addProperty("operatorName", str(p, "name"));
            e.getAsJsonObject().addProperty("operatorHead", str(p, "picture_url"));
        }
        return v;
    }

    private void operate(JsonObject o, long operator, int type, String reason) {
        JsonObject op = new JsonObject();
        op.addProperty("optId", st.newId());
        op.addProperty("repairId", num(o, "repairId"));
        op.addProperty("operatorId", operator);
        op.addProperty("optType", type);
        op.addProperty("reason", reason);
        op.addProperty("optTime", State.now());
        o.getAsJsonArray("operations").add(op);
        o.addProperty("repairState", type);
    }

    private Object repairs(Req r) {
        if (!r.p.containsKey("content")) {
            long since = r.l("sinceId", 0), max = r.l("maxId", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : st.table("repairs")) {
                JsonObject o = e.getAsJsonObject();
                long id = num(o, "repairId");
                if (num(o, "schoolId") == r.l("schoolId") && (since == 0 || id > since) && (max == 0 || id < max)) rows.add(o);
            }
            rows.sort((x, y) -> Long.compare(num(y, "repairId"), num(x, "repairId")));
            int count = (int) r.l("count", 5);
            if (since != 0 && rows.size() > count) rows = rows.subList(rows.size() - count, rows.size());
            JsonArray out = new JsonArray();
            for (JsonObject o : rows.subList(0, Math.min(count, rows.size()))) out.add(repair(o));
            return out;
        }
        JsonObject topic = st.find("repair_topics", "topicId", r.l("topicId"));
        if (topic == null || num(topic, "schoolId") != r.l("schoolId")) throw new Fail(1, "维修主题不存在");
        if (r.s("address").trim().isEmpty() || r.s("content").trim().isEmpty()) throw new Fail(1, "请填写地址和内容");
        for (String id : r.s("fileIds", "").split(","))
            if (!id.trim().isEmpty() && st.find("files", "file_id", id.trim()) == null) throw new Fail(1, "文件不存在: " + id);
        JsonObject o = new JsonObject();
        o.addProperty("repairId", st.newId());
        o.addProperty("schoolId", r.l("schoolId"));
        o.addProperty("topicId", r.l("topicId"));
        o.addProperty("address", r.s("address"));
        o.addProperty("content", r.s("content"));
        o.addProperty("fileIds", r.s("fileIds", ""));
        o.add("operations", new JsonArray());
        operate(o, r.l("creatorId"), 0, "");
        st.table("repairs").add(o);
        return num(o, "repairId");
    }

    private Object topics(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("repair_topics")) if (num(e.getAsJsonObject(), "schoolId") == r.l("schoolId")) out.add(e);
        return out;
    }

    private Object opt(Req r) {
        JsonObject o = findRepair(r.l("repairId"));
        int type = (int) r.l("optType"), state = (int) num(o, "repairState");
        long creator = num(o.getAsJsonArray("operations").get(0).getAsJsonObject(), "operatorId"), operator = r.l("operatorId");
        boolean byCreator = type == 1 || type == 5;
        if (byCreator != (operator == creator)) throw new Fail(1, "无权操作");
        int from = type == 4 ? 2 : type == 5 ? 4 : 0;
        if (state != from) throw new Fail(1, "当前状态不能操作");
        if (type == 3 && r.s("reason", "").trim().isEmpty()) throw new Fail(1, "请填写不通过理由");
        operate(o, operator, type, r.s("reason", ""));
        return null;
    }
}
