// Backend replacement: publish categories (a tree by parent, open to roles), posts in them, and a student's posts.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.HashSet;
import java.util.Set;

class EvaluationApi {
    private final State st;

    private EvaluationApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        EvaluationApi e = new EvaluationApi(s.state());
        s.on("api/category/getPublishCategory", r -> e.tree(r.l("catId"), r.l("type")));
        s.on("api/phone/catcontent", e::publish);
        s.on("api/catcontent/query", e::query);
    }

    /** Categories under parent (children in "items"); role 0 = all, else those open to that role. */
    private JsonArray tree(long parent, long role) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (num(c, "parent") != parent || role != 0 && !c.getAsJsonArray("roles").toString().matches(".*\\b" + role + "\\b.*")) continue;
            JsonObject v = new JsonObject();
            v.add("id", c.get("id"));
            v.add("name", c.get("name"));
            v.add("items", tree(num(c, "id"), role));
            out.add(v);
        }
        return out;
    }

    private static void ids(JsonArray tree, Set<Long> out) {
        for (JsonElement e : tree) {
            out.add(num(e.getAsJsonObject(), "id"));
            ids(e.getAsJsonObject().getAsJsonArray("items"), out);
        }
    }

    private Object publish(Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("accountId"));
        if (a == null) throw new Fail(1, "账号不存在");
        long cat = r.l("catId");
        Set<Long> held = new HashSet<>(), roots = new HashSet<>(), open = new HashSet<>();
        for (JsonElement e : st.table("categories")) held.add(num(e.getAsJsonObject(), "id"));
        for (JsonElement e : st.table("categories")) if (!held.contains(num(e.getAsJsonObject(), "parent"))) roots.add(num(e.getAsJsonObject(), "parent"));
        // what getPublishCategory offers the role under any catId that is not itself a category (0, a web module's 5)
        for (JsonElement t : a.getAsJsonArray("account_types")) for (long root : roots) ids(tree(root, t.getAsLong()), open);
        if (!open.contains(cat)) throw new Fail(1, "没有该分类的发布权限");
        if (r.s("title", "").trim().isEmpty()) throw new Fail(1, "标题不能为空");
        long id = st.newId();
        JsonObject row = new JsonObject();
        row.addProperty("business_id", id);
        row.addProperty("cat_id", cat);
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("student_id", r.l("studentId", 0));
        row.addProperty("class_id", r.l("classId", 0));
        row.addProperty("title", r.s("title"));
        row.addProperty("content", r.s("content", ""));
        row.addProperty("link", st.url() + "shuangshi/content/" + id + ".html");
        String cover = "";
        for (String f : r.s("fileIds", "").split(",")) {
            JsonObject file = f.trim().isEmpty() ? null : st.find("files", "file_id", f.trim());
            if (file != null && cover.isEmpty()) cover = str(file, "url");
        }
        row.addProperty("cover_url", cover);
        row.addProperty("create_time", State.now());
        row.add("replies", new JsonArray());
        st.table("catcontents").add(row);
        return id;
    }

    private Object query(Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("accountId"));
        long student = r.l("studentId");
        JsonArray types = a == null ? new JsonArray() : a.getAsJsonArray("account_types");
        JsonArray own = a != null && a.has("student_ids") ? a.getAsJsonArray("student_ids") : new JsonArray();
        if (types.size() == 1 && types.get(0).getAsLong() == 3 && !own.toString().matches(".*\\b" + student + "\\b.*"))
            throw new Fail(1, "无权查看该学生");
        JsonArray cats = tree(r.l("catId"), 0);
        Set<Long> in = new HashSet<>();
        in.add(r.l("catId"));
        ids(cats, in);
        JsonArray items = new JsonArray();
        for (JsonElement e : st.table("catcontents")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "student_id") != student || !in.contains(num(o, "cat_id"))) continue;
            JsonObject c = o.deepCopy(), item = new JsonObject();
            c.remove("replies");
            c.add("id", o.get("business_id"));
            c.addProperty("active", true);
            item.add("catContent", c);
            JsonArray replies = new JsonArray();
            for (JsonElement re : o.getAsJsonArray("replies")) {
                JsonObject rep = re.getAsJsonObject().deepCopy();
                for (String side : new String[]{"sender", "receiver"})
                    rep.addProperty(side + "_name", str(st.find("accounts", "account_id", num(rep, side + "_id")), "name"));
                replies.add(rep);
            }
            item.add("replies", replies);
            items.add(item);
        }
        JsonObject t = new JsonObject();
        t.add("categories", cats);
        t.add("items", items);
        return t;
    }
}
