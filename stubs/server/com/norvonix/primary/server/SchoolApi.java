// Backend replacement: school news and student works of the school tab (paged lists, publishing a work).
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

class SchoolApi {
    private final State st;

    private SchoolApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        SchoolApi a = new SchoolApi(s.state());
        s.on("phone/get_schoolnewslist.do", r -> a.list("school_news", r));
        s.on("phone/get_babyworkslist.do", r -> a.list("babyworks", r));
        s.on("phone/publish_babyworks", a::publishWork);
    }

    /** Rows of the school with ids above tagid (forward "true"/1, nearest first kept) or below it, newest first, one page. */
    static JsonArray page(State st, String table, long school, Req r) {
        long tag = r.l("tagid", 0);
        String f = r.s("forward", "1");
        boolean newer = f.equals("true") || f.equals("1");
        int size = (int) r.l("page_size", 10);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.table(table)) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "business_id");
            if (num(o, "reference_id") == school && (tag == 0 || (newer ? id > tag : id < tag))) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "business_id"), num(x, "business_id")));
        if (newer && tag != 0 && rows.size() > size) rows = rows.subList(rows.size() - size, rows.size());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(size, rows.size()))) out.add(o.deepCopy());
        return out;
    }

    /** page() with each row's author name and picture. */
    static JsonArray authoredPage(State st, String table, long ref, Req r) {
        JsonArray out = page(st, table, ref, r);
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject(), a = st.find("accounts", "account_id", num(o, "account_id"));
            o.addProperty("account_name", str(a, "name"));
            o.addProperty("account_url", str(a, "picture_url"));
        }
        return out;
    }

    /** The request's class_id, which must name a class. */
    static long classId(State st, Req r) {
        if (st.find("classes", "class_id", r.l("class_id")) == null) throw new Fail(1, "班级不存在");
        return r.l("class_id");
    }

    static boolean staff(JsonObject a) {
        return a != null && (ids(a, "account_types").contains(1L) || ids(a, "account_types").contains(2L));
    }

    private long school(Req r) {
        long id = r.l("school_id");
        if (num(st.object("school"), "school_id") != id) throw new Fail(1, "学校不存在");
        return id;
    }

    private Object list(String table, Req r) { return page(st, table, school(r), r); }

    private Object publishWork(Req r) {
        long school = school(r);
        JsonObject a = st.find("accounts", "account_id", r.l("account_id"));
        if (!staff(a) || num(a, "school_id") != school) throw new Fail(1, "没有发布权限");
        JsonObject s = st.find("students", "student_id", r.l("student_id"));
        JsonObject c = s == null ? null : st.find("classes", "class_id", num(s, "class_id"));
        if (c == null || num(c, "school_id") != school) throw new Fail(1, "学生不存在");
        JsonArray pics = new JsonArray();
        for (String id : r.s("img_ids", "").split(",")) {
            JsonObject f = id.trim().isEmpty() ? null : st.find("files", "file_id", id.trim());
            if (f == null) throw new Fail(1, "图片不存在: " + id);
            pics.add(str(f, "url"));
        }
        long id = st.newId();
        JsonObject row = new JsonObject();
        row.addProperty("business_id", id);
        row.addProperty("business_key", "SCHOOL_WORKS");
        row.addProperty("reference_id", school);
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("student_id", num(s, "student_id"));
        row.addProperty("student_name", str(s, "student_name"));
        row.addProperty("class_name", str(c, "class_name"));
        row.addProperty("description", r.s("description", ""));
        row.addProperty("cover_url", pics.get(0).getAsString());
        row.add("picture_urls", pics);
        row.addProperty("link", st.url() + "share/works?id=" + id);
        row.addProperty("publish_time", State.now());
        st.table("babyworks").add(row);
        return id;
    }
}
