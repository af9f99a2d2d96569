// Backend replacement: leave requests (list, one, approve/refuse/revoke, parent and teacher requests), manual sign-in, attendance counts.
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
import java.util.ArrayList;
import java.util.List;

class LeaveApi {
    private final State st;

    private LeaveApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        LeaveApi l = new LeaveApi(s.state());
        s.on("api/absences", l::list);
        s.on("api/absence/query", r -> l.absence(r.l("absenceId")));
        s.on("api/absence/opt", l::opt);
        s.on("parent/phone/request_absense.do", l::parentRequest);
        s.on("phone/teachers/students_absence", l::teacherRequest);
        s.on("teacher/phone/signinout.do", l::signIn);
        s.on("teacher/phone/school_attendance", r -> l.school(r.l("schoolId"), false));
        s.on("teacher/phone/residents", r -> l.school(r.l("schoolId"), true).getAsJsonArray("classAttendances"));
        s.on("teacher/phone/student_list", l::classStudents);
    }

    /** 1 boarder (listed in seed "boarders"), -1 no mode set (seed "modeless"), 0 day student. */
    private long boarder(JsonObject s) {
        for (JsonElement e : st.table("boarders")) if (e.getAsLong() == num(s, "student_id")) return 1;
        for (JsonElement e : st.table("modeless")) if (e.getAsLong() == num(s, "student_id")) return -1;
        return 0;
    }

    private JsonObject signToday(long student) {
        JsonObject last = null;
        for (JsonElement e : st.table("signs")) {
            JsonObject g = e.getAsJsonObject();
            if (num(g, "student_id") == student && str(g, "time").startsWith(State.now().substring(0, 10))) last = g;
        }
        return last;
    }

    /** Per class of the school: its day students (or boarders), how many signed in today, and the head teacher. */
    private JsonObject school(long schoolId, boolean boarders) {
        JsonObject out = new JsonObject();
        JsonArray classes = new JsonArray();
        int normal = 0, all = 0;
        for (JsonElement e : st.table("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "school_id") != schoolId) continue;
            int n = 0, a = 0;
            for (JsonElement se : st.table("students")) {
                JsonObject s = se.getAsJsonObject();
                if (num(s, "class_id") != num(c, "class_id") || boarder(s) != (boarders ? 1 : 0)) continue;
                a++;
                if (signToday(num(s, "student_id")) != null) n++;
            }
            if (a == 0) continue;
            JsonObject teacher = null;
            for (JsonElement t : st.table("accounts")) if (ids(t.getAsJsonObject(), "class_ids").contains(num(c, "class_id")) && teacher == null) teacher = t.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.add("classId", c.get("class_id"));
            v.add("classType", c.get("grade_name"));
            v.add("className", c.get("class_name"));
            v.addProperty("normal", n);
            v.addProperty("exception", a - n);
            v.addProperty("all", a);
            v.addProperty("teacherName", str(teacher, "name"));
            v.addProperty("teacherPicture", str(teacher, "picture_url"));
            classes.add(v);
            normal += n;
            all += a;
        }
        out.addProperty("normal", normal);
        out.addProperty("exception", all - normal);
        out.addProperty("all", all);
        out.add("classAttendances", classes);
        return out;
    }

    /** A class's students split into day students, boarders and those without a mode, with today's first sign-in or state -1. */
    private Object classStudents(Req r) {
        JsonObject out = new JsonObject();
        out.add("externs", new JsonArray());
        out.add("residents", new JsonArray());
        out.add("notMode", new JsonArray());
        for (JsonElement e : st.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if (num(s, "class_id") != r.l("classId")) continue;
            JsonObject sign = signToday(num(s, "student_id"));
            JsonObject v = new JsonObject();
            v.add("studentId", s.get("student_id"));
            v.add("name", s.get("student_name"));
            v.add("sex", s.get("sex"));
            v.addProperty("boarder", boarder(s));
            v.addProperty("state", sign == null ? -1 : 0);
            v.addProperty("position", sign == null ? "" : "校门");
            v.addProperty("time", str(sign, "time"));
            v.add("headshoot", s.get("picture_url"));
            out.getAsJsonArray(boarder(s) == 1 ? "residents" : boarder(s) == 0 ? "externs" : "notMode").add(v);
        }
        return out;
    }

    private JsonObject account(long id) {
        JsonObject a = st.find("accounts", "account_id", id);
        if (a == null) throw new Fail(1, "账号不存在");
        return a;
    }

    private JsonObject absence(long id) {
        JsonObject o = st.find("absences", "absenceId", id);
        if (o == null) throw new Fail(1, "请假记录不存在");
        return o;
    }

    private long classOf(JsonObject absence) {
        return num(st.find("students", "student_id", num(absence.getAsJsonObject("student"), "studentId")), "class_id");
    }

    /** A parent sees the child's records, a manager the school's, a teacher the class's; newest first, paged by id. */
    private Object list(Req r) {
        long student = r.l("studentId", 0), cls = r.l("classId", 0), since = r.l("sinceId", 0), max = r.l("maxId", 0);
        boolean manager = ids(account(r.l("accountId")), "account_types").contains(1L);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.table("absences")) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "absenceId");
            boolean mine = student != 0 ? num(o.getAsJsonObject("student"), "studentId") == student : manager || classOf(o) == cls;
            if (mine && (since == 0 || id > since) && (max == 0 || id < max)) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "absenceId"), num(x, "absenceId")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, (int) Math.min(rows.size(), r.l("count", 10)))) out.add(o);
        return out;
    }

    /** optType 1 confirm / 3 refuse by staff, 2 revoke by the requester; only a pending request changes. */
    private Object opt(Req r) {
        JsonObject o = absence(r.l("absenceId"));
        JsonObject a = account(r.l("accountId"));
        int type = r.i("optType");
        if (num(o, "state") != 0 && num(o, "state") != 6) throw new Fail(1, "该请假已处理");
        JsonObject first = o.getAsJsonArray("operations").get(0).getAsJsonObject();
        boolean requester = num(first.getAsJsonObject("relation"), "id") == num(a, "account_id");
        boolean staff = ids(a, "account_types").contains(1L) || ids(a, "class_ids").contains(classOf(o));
        if (type == 2 ? !requester : (type != 1 && type != 3) || !staff) throw new Fail(1, "无权操作");
        o.addProperty("state", type);
        o.getAsJsonArray("operations").add(op(type, a, r.s("memo", ""), ""));
        return o;
    }

    private JsonObject op(int type, JsonObject a, String memo, String pics) {
        JsonObject rel = new JsonObject();
        rel.addProperty("name", str(a, "name"));
        rel.addProperty("id", num(a, "account_id"));
        rel.addProperty("avatar", str(a, "picture_url"));
        rel.addProperty("type", ids(a, "account_types").get(0));
        JsonObject op = new JsonObject();
        op.addProperty("optType", type);
        op.addProperty("optTime", State.now());
        op.addProperty("pics", pics);
        op.addProperty("memo", memo);
        op.add("relation", rel);
        return op;
    }

    /** 2001 begin after end; 2002 an open request of the student overlaps; else the new record. */
    private JsonObject check(JsonObject s, Req r) {
        String begin = r.s("begin_date"), end = r.s("end_date");
        if (begin.compareTo(end) > 0) throw new Fail(2001, "请假开始时间大于结束时间");
        if (r.s("reason").trim().isEmpty()) throw new Fail(1, "请输入请假事由");
        for (JsonElement e : st.table("absences")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o.getAsJsonObject("student"), "studentId") == num(s, "student_id") && num(o, "state") != 2 && num(o, "state") != 3
                    && str(o, "beginTime").compareTo(end) < 0 && begin.compareTo(str(o, "endTime")) < 0) return null;
        }
        JsonObject stu = new JsonObject();
        stu.add("studentId", s.get("student_id"));
        stu.add("studentName", s.get("student_name"));
        stu.add("studentAvatar", s.get("picture_url"));
        JsonObject o = new JsonObject();
        o.addProperty("absenceId", st.newId());
        o.addProperty("beginTime", begin);
        o.addProperty("endTime", end);
        o.addProperty("reason", r.s("reason"));
        o.addProperty("type", r.i("type"));
        o.add("student", stu);
        o.add("operations", new JsonArray());
        return o;
    }

    private Object parentRequest(Req r) {
        JsonObject a = account(r.l("parent_id"));
        JsonObject s = st.find("students", "student_id", r.l("student_id"));
        if (s == null || !ids(a, "student_ids").contains(num(s, "student_id"))) throw new Fail(1, "不是该学生的家长");
        JsonObject o = check(s, r);
        if (o == null) throw new Fail(2002, "该时间段内已经请过假");
        o.addProperty("state", 0);
        o.getAsJsonArray("operations").add(op(0, a, "", ""));
        st.table("absences").add(o);
        return o;
    }

    private Object teacherRequest(Req r) {
        JsonObject a = account(r.l("teacher_id"));
        StringBuilder pics = new StringBuilder();
        for (String f : r.s("file_ids", "").split(",")) {
            JsonObject file = f.trim().isEmpty() ? null : st.find("files", "file_id", f.trim());
            if (file != null) pics.append(pics.length() == 0 ? "" : ",").append(str(file, "url"));
        }
        List<JsonObject> made = new ArrayList<>();
        JsonArray clash = new JsonArray();
        for (String id : r.s("student_ids").split(",")) {
            JsonObject s = st.find("students", "student_id", id.trim());
            if (s == null) throw new Fail(1, "学生不存在");
            JsonObject o = check(s, r);
            if (o == null) {
                JsonObject c = new JsonObject();
                c.add("studentName", s.get("student_name"));
                clash.add(c);
            }
            made.add(o);
        }
        if (clash.size() > 0) throw new Fail(2002, "该时间段内已经请过假", clash);
        for (JsonObject o : made) {
            o.addProperty("state", 6);
            o.getAsJsonArray("operations").add(op(6, a, "", pics.toString()));
            st.table("absences").add(o);
        }
        return null;
    }

    /** Records today's manual sign-in (type 6) of each listed student of the class. */
    private Object signIn(Req r) {
        JsonObject a = account(r.l("teacher_id"));
        if (!ids(a, "class_ids").contains(r.l("class_id")) && !ids(a, "account_types").contains(1L)) throw new Fail(1, "无权操作");
        for (JsonElement e : new JsonParser().parse(r.s("students")).getAsJsonObject().getAsJsonArray("students")) {
            JsonObject s = st.find("students", "student_id", num(e.getAsJsonObject(), "student_id"));
            if (s == null || num(s, "class_id") != r.l("class_id")) throw new Fail(1, "学生不在该班级");
            JsonObject sign = new JsonObject();
            sign.add("student_id", s.get("student_id"));
            sign.addProperty("type", r.i("type"));
            sign.addProperty("time", State.now());
            sign.add("teacher_id", a.get("account_id"));
            st.table("signs").add(sign);
        }
        return null;
    }
}
