// Backend replacement: a class's course tables (per weekday or one picture); the newest is the current one.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;

class CourseApi {
    private final State st;

    private CourseApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        CourseApi c = new CourseApi(s.state());
        s.on("phone/get_course.do", c::courses);
        s.on("teacher/phone/create_course.do", c::create);
    }

    private Object courses(Req r) {
        return SchoolApi.authoredPage(st, "courses", SchoolApi.classId(st, r), r);
    }

    private Object create(Req r) {
        long cls = SchoolApi.classId(st, r);
        JsonObject a = st.find("accounts", "account_id", r.l("account_id"));
        if (!SchoolApi.staff(a)) throw new Fail(1, "没有发布权限");
        String begin = r.s("begin_date").trim(), end = r.s("end_date").trim();
        if (!begin.matches("\\d{4}-\\d{1,2}-\\d{1,2}") || !end.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new Fail(1, "日期格式错误");
        String pic = "", content = r.s("content", "").trim();
        if (r.l("pic_id", 0) != 0) {
            JsonObject f = st.find("files", "file_id", r.l("pic_id"));
            if (f == null) throw new Fail(1, "图片不存在");
            pic = str(f, "url");
            content = "";
        } else {
            JsonArray days;
            try {
                days = new JsonParser().parse(content).getAsJsonObject().getAsJsonArray("content");
            } catch (RuntimeException e) {
                days = null;
            }
            if (days == null || days.size() == 0) throw new Fail(1, "课程内容不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("business_id", st.newId());
        row.addProperty("business_key", "CLASS_PLAN");
        row.addProperty("reference_id", cls);
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("title", "课程表");
        row.addProperty("content", content);
        row.addProperty("pic_url", pic);
        row.addProperty("begin_date", begin);
        row.addProperty("end_date", end);
        row.addProperty("publish_time", State.now());
        st.table("courses").add(row);
        return num(row, "business_id");
    }
}
