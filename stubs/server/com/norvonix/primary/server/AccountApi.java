// Backend replacement: sign-in, passwords and SMS codes, school/class/student info, rights, module trees, versions.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.ids;
import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.List;
import java.util.UUID;

class AccountApi {
    private final State st;

    private AccountApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        AccountApi a = new AccountApi(s.state());
        s.on("phone/v1/login.do", a::login);
        s.on("phone/get_studentinfo.do", r -> a.student(a.row("students", "student_id", r.l("student_id"))));
        s.on("phone/get_schoolinfo.do", r -> a.school(r.l("school_id")));
        s.on("teacher/phone/get_multiclass.do", a::classes);
        s.on("teacher/phone/get_students_byclassid.do", a::classStudents);
        s.on("phone/get_singleclassinfo.do", r -> a.classView(a.row("classes", "class_id", r.l("class_id")), null));
        s.on("phone/get_user_right.do", r -> { a.school(r.l("school_id")); return s.state().table("school_rights"); });
        s.on("phone/v2/get_parent_right.do", a::parentRight);
        s.on("api/app/modules", a::modules);
        s.on("phone/get_latestversion.do", r -> s.state().version());
        s.on("phone/v1/get_latestversion.do", r -> s.state().version());
        s.on("phone/getvalidate_code.do", a::sendCode);
        s.on("phone/getnewvalidate_code.do", a::sendCode);
        s.on("phone/validate_pwdcode.do", a::checkCode);
        s.on("phone/validate_newpwdcode.do", a::checkCode);
        s.on("phone/modifypwd_bycode.do", a::resetPassword);
        s.on("phone/change_password.do", a::changePassword);
        s.on("phone/v2/change_picture.do", a::changePicture);
        s.on("interface/push/push_bind_init.do", a::bindPush);
    }

    /** One device token belongs to one account: a new bind replaces the token's earlier one. */
    private Object bindPush(Req r) {
        String token = r.s("xg_token");
        JsonArray binds = st.table("push_binds");
        for (int i = binds.size() - 1; i >= 0; i--) if (str(binds.get(i).getAsJsonObject(), "xg_token").equals(token)) binds.remove(i);
        JsonObject b = new JsonObject();
        b.addProperty("account_id", r.l("account_id"));
        b.addProperty("xg_token", token);
        b.addProperty("device_type", r.s("device_type"));
        binds.add(b);
        return null;
    }

    JsonObject row(String table, String key, long id) {
        JsonObject o = st.find(table, key, id);
        if (o == null) throw new Fail(1, "记录不存在: " + key + "=" + id);
        return o;
    }

    private JsonObject accountNo(Req r) {
        JsonObject a = st.account(r.s("account_no").trim());
        if (a == null) throw new Fail(20, "账号不存在");
        return a;
    }

    private JsonObject school(long id) {
        JsonObject s = st.object("school");
        if (num(s, "school_id") != id) s = st.find("schools", "school_id", id);
        if (s == null) throw new Fail(1, "学校不存在");
        return s;
    }

    private JsonArray staffClasses(JsonObject a, int role) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (role == 1 ? num(c, "school_id") == num(a, "school_id") : ids(a, "class_ids").contains(num(c, "class_id"))) out.add(c);
        }
        return out;
    }

    private Object login(Req r) {
        JsonObject a = st.account(r.s("account_no").trim());
        if (a == null) throw new Fail(4, "账号不存在");
        if (!str(a, "password").equalsIgnoreCase(r.s("password"))) throw new Fail(1, "密码错误");
        List<Long> types = ids(a, "account_types");
        int role = (int) r.l("account_type", 0);
        if (role == 0) role = types.get(0).intValue();
        if (!types.contains((long) role)) throw new Fail(4, "账号没有该身份");
        JsonArray targets = new JsonArray();
        if (role == 3) {
            for (long id : ids(a, "student_ids")) targets.add(id);
            if (targets.size() == 0) throw new Fail(3, "没有孩子信息");
        } else {
            for (JsonElement c : staffClasses(a, role)) targets.add(c.getAsJsonObject().get("class_id"));
            if (targets.size() == 0) throw new Fail(2, "没有班级信息");
        }
        JsonObject login = new JsonObject();
        login.addProperty("device_code", r.s("device_code", ""));
        login.addProperty("version", r.s("version", ""));
        login.addProperty("description", r.s("description", ""));
        login.addProperty("token", UUID.randomUUID().toString());
        a.add("last_login", login);
        JsonObject t = new JsonObject();
        for (String k : new String[]{"account_id", "account_no", "name", "sex", "relation", "staff_no", "position", "picture_id", "picture_url"})
            if (a.has(k)) t.add(k, a.get(k)); else t.addProperty(k, "");
        t.addProperty("sex", "1".equals(str(a, "sex")) ? "男" : "0".equals(str(a, "sex")) ? "女" : ""); // stored as the code change_picture sends
        String im = "im_" + num(a, "account_id");
        t.addProperty("account_type", role);
        t.addProperty("account_types", types.toString().replaceAll("[\\[\\] ]", ""));
        t.addProperty("im_id", im);
        t.addProperty("im_user_sign", State.md5("imsig:" + im));
        t.addProperty("hk_access_token", "");
        t.addProperty("parent_inout", false);
        t.addProperty("is_first", role == 3 && st.find("students", "first_account_id", num(a, "account_id")) != null);
        t.add("target_id", targets);
        t.addProperty("school_id", role == 3 ? num(student(row("students", "student_id", targets.get(0).getAsLong())), "school_id") : num(a, "school_id"));
        t.addProperty("token", str(login, "token"));
        t.addProperty("sys_imaccounts", str(st.db, "sys_imaccounts"));
        if (a.has("bind_required") && a.get("bind_required").getAsBoolean() && !a.getAsJsonArray("devices").contains(login.get("device_code")))
            throw new Fail(22, "设备未绑定", t);
        return t;
    }

    JsonObject student(JsonObject s) {
        JsonObject v = s.deepCopy();
        JsonObject c = row("classes", "class_id", num(s, "class_id"));
        JsonObject first = st.find("accounts", "account_id", num(s, "first_account_id"));
        v.addProperty("class_name", str(c, "class_name"));
        v.addProperty("school_id", num(c, "school_id"));
        v.addProperty("school_name", str(school(num(c, "school_id")), "school_name"));
        v.addProperty("first_account_name", str(first, "name"));
        v.addProperty("first_account_no", str(first, "account_no"));
        int comments = 0;
        String last = "";
        for (JsonElement e : st.table("student_comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (num(comment, "student_id") != num(s, "student_id")) continue;
            comments++;
            if (str(comment, "publish_time").compareTo(last) > 0) last = str(comment, "publish_time");
        }
        v.addProperty("point_number", comments);
        v.addProperty("point_time", last);
        return v;
    }

    private JsonObject classView(JsonObject c, JsonObject teacher) {
        JsonObject v = c.deepCopy();
        long id = num(c, "class_id");
        int students = 0, teachers = 0;
        for (JsonElement e : st.table("students")) if (num(e.getAsJsonObject(), "class_id") == id) students++;
        for (JsonElement e : st.table("accounts")) if (ids(e.getAsJsonObject(), "class_ids").contains(id)) teachers++;
        v.addProperty("school_id", str(c, "school_id"));
        v.addProperty("student_number", students);
        v.addProperty("teacher_number", teachers);
        v.addProperty("attend_school", students);
        v.addProperty("absence_count", 0);
        v.addProperty("is_main", teacher != null && !ids(teacher, "class_ids").isEmpty() && ids(teacher, "class_ids").get(0) == id);
        return v;
    }

    private Object classes(Req r) {
        JsonObject a = row("accounts", "account_id", r.l("account_id"));
        List<Long> types = ids(a, "account_types");
        JsonArray out = new JsonArray();
        for (JsonElement c : staffClasses(a, types.contains(1L) ? 1 : 2)) out.add(classView(c.getAsJsonObject(), a));
        return out;
    }

    private Object classStudents(Req r) {
        long id = r.l("class_id");
        JsonArray out = new JsonArray();
        boolean unsigned = "true".equals(r.s("attnd_time_flag", ""));
        for (JsonElement e : st.table("students")) {
            if (num(e.getAsJsonObject(), "class_id") == id && !(unsigned && signedToday(num(e.getAsJsonObject(), "student_id")))) out.add(student(e.getAsJsonObject()));
        }
        return out;
    }

    private boolean signedToday(long student) {
        for (JsonElement e : st.table("signs")) {
            JsonObject g = e.getAsJsonObject();
            if (num(g, "student_id") == student && str(g, "time").startsWith(State.now().substring(0, 10))) return true;
        }
        return false;
    }

    private Object parentRight(Req r) {
        JsonObject s = row("students", "student_id", r.l("student_id"));
        if (!ids(row("accounts", "account_id", r.l("account_id")), "student_ids").contains(num(s, "student_id")))
            throw new Fail(1, "不是该学生的家长");
        JsonObject v = st.object("parent_right").deepCopy();
        v.add("is_vip", s.get("is_vip"));
        v.add("vip_expire_date", s.get("vip_expire_date"));
        return v;
    }

    private Object modules(Req r) {
        JsonObject school = school(r.l("schoolId"));
        JsonElement tree = (school.has("modules") ? school.getAsJsonObject("modules") : st.object("modules")).get(r.s("roleType"));
        if (tree == null) throw new Fail(1, "没有该角色的模块");
        return expand(tree.getAsJsonArray());
    }

    private static JsonArray expand(JsonArray src) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            JsonObject m = e.isJsonPrimitive() ? new JsonObject() : e.getAsJsonObject().deepCopy();
            if (e.isJsonPrimitive()) m.addProperty("identify", e.getAsString());
            if (!m.has("type")) m.addProperty("type", "native");
            if (!m.has("visiable")) m.addProperty("visiable", true);
            if (!m.has("sort")) m.addProperty("sort", out.size() + 1);
            if (m.has("modules")) m.add("modules", expand(m.getAsJsonArray("modules")));
            out.add(m);
        }
        return out;
    }

    private Object sendCode(Req r) {
        JsonObject a = accountNo(r);
        JsonObject to = a;
        if (r.p.containsKey("student_id"))
            to = st.find("accounts", "account_id", num(row("students", "student_id", r.l("student_id")), "first_account_id"));
        st.issueCode(str(a, "account_no"));
        JsonObject t = new JsonObject();
        t.addProperty("first_account_no", str(to, "account_no"));
        return t;
    }

    private Object checkCode(Req r) {
        JsonObject a = accountNo(r);
        String no = str(a, "account_no");
        if (st.smsCode(no) == null || !st.smsCode(no).equals(r.s("validate_code").trim())) throw new Fail(5, "验证码错误");
        st.verified.add(no);
        if (r.p.containsKey("device_code")) {
            if (!a.has("devices")) a.add("devices", new JsonArray());
            a.getAsJsonArray("devices").add(r.s("device_code"));
        }
        return null;
    }

    private Object resetPassword(Req r) {
        JsonObject a = accountNo(r);
        if (!st.verified.remove(str(a, "account_no"))) throw new Fail(6, "请先验证手机验证码");
        a.addProperty("password", r.s("new_password").toLowerCase());
        st.codes.remove(str(a, "account_no"));
        return null;
    }

    private Object changePassword(Req r) {
        JsonObject a = row("accounts", "account_id", r.l("account_id"));
        if (!str(a, "password").equalsIgnoreCase(r.s("old_password"))) throw new Fail(14, "原密码错误");
        a.addProperty("password", r.s("new_password").toLowerCase());
        return null;
    }

    private Object changePicture(Req r) {
        JsonObject o = r.l("type", 1) == 2 ? row("students", "student_id", r.l("student_id")) : row("accounts", "account_id", r.l("account_id"));
        String nameKey = o.has("student_id") ? "student_name" : "name";
        if (r.p.containsKey("name") && !r.s("name").isEmpty()) o.addProperty(nameKey, r.s("name"));
        if (r.p.containsKey("sex")) o.addProperty("sex", r.s("sex"));
        if (r.l("picture_id", 0) != 0) {
            o.addProperty("picture_id", r.l("picture_id"));
            o.addProperty("picture_url", str(row("files", "file_id", r.l("picture_id")), "url"));
        }
        return null;
    }
}
