// Backend replacement: a class's homework (title, content, pictures), newest first.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;

class HomeworkApi {
    private final State st;

    private HomeworkApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        HomeworkApi h = new HomeworkApi(s.state());
        s.on("phone/get_homework.do", h::list);
        s.on("phone/homeworkmultiupload.do", h::publish);
    }

    private Object list(Req r) {
        return SchoolApi.authoredPage(st, "homeworks", SchoolApi.classId(st, r), r);
    }

    private Object publish(Req r) throws Exception {
        long cls = SchoolApi.classId(st, r);
        JsonObject a = st.find("accounts", "account_id", r.l("teacher_id"));
        if (!SchoolApi.staff(a)) throw new Fail(1, "没有发布权限");
        if (r.s("title", "").trim().isEmpty()) throw new Fail(1, "标题不能为空");
        JsonArray pics = new JsonArray();
        for (String part : r.files.keySet()) pics.add(str(st.store(r.fileNames.get(part), r.files.get(part)), "url"));
        JsonObject row = new JsonObject();
        row.addProperty("business_id", st.newId());
        row.addProperty("business_key", "CLASS_HOMEWORK");
        row.addProperty("reference_id", cls);
        row.addProperty("class_id", cls);
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("title", r.s("title").trim());
        row.addProperty("content", r.s("content", ""));
        row.add("picture_urls", pics);
        row.addProperty("publish_time", State.now());
        st.table("homeworks").add(row);
        return num(row, "business_id");
    }
}
