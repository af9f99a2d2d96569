// Backend replacement: albums and school show feed, replies and likes, deletes, red dots, banner ads, uploads.
package com.norvonix.primary.server;

import static com.norvonix.primary.server.State.num;
import static com.norvonix.primary.server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.server.BackendServer.Fail;
import com.norvonix.primary.server.BackendServer.Req;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FeedApi {
    private final State st;

    private FeedApi(State st) { this.st = st; }

    static void register(BackendServer s) {
        FeedApi f = new FeedApi(s.state());
        s.on("phone/get_albumns.do", f::albums);
        s.on("phone/add_albumn.do", f::addAlbum);
        s.on("phone/reply_message.do", f::reply);
        s.on("phone/delete_business.do", f::delete);
        s.on("phone/get_business_state.do", f::redDots);
        s.on("phone/get_adcontent.do", f::ads);
        s.on("phone/upload.do", r -> f.upload(r).get(0));
        s.on("api/files/upload", f::upload);
    }

    private JsonObject person(long accountId) {
        JsonObject a = st.find("accounts", "account_id", accountId);
        return a != null ? a : new JsonObject();
    }

    private JsonObject album(JsonObject row) {
        JsonObject v = row.deepCopy();
        JsonObject a = person(num(row, "account_id"));
        v.addProperty("account_name", str(a, "name"));
        v.addProperty("account_url", str(a, "picture_url"));
        for (JsonElement e : v.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject();
            for (String side : new String[]{"sender", "receiver"}) {
                JsonObject p = person(num(r, side + "_id"));
                r.addProperty(side + "_name", str(p, "name"));
                r.addProperty(side + "_picture_url", str(p, "picture_url"));
            }
        }
        return v;
    }

    private Object albums(Req r) {
        long type = r.l("type"), ref = r.l("reference_id"), tag = r.l("tagid", 0);
        boolean newer = r.l("forward", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.table("albums")) {
            JsonObject o = e.getAsJsonObject();
            long id = num(o, "business_id");
            if (num(o, "type") == type && num(o, "reference_id") == ref && (tag == 0 || (newer ? id > tag : id < tag))) rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(num(y, "business_id"), num(x, "business_id")));
        int size = (int) r.l("page_size", 10);
        if (newer && tag != 0 && rows.size() > size) rows = rows.subList(rows.size() - size, rows.size());
        JsonArray out = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(size, rows.size()))) out.add(album(o));
        return out;
    }

    private Object addAlbum(Req r) {
        JsonObject a = st.find("accounts", "account_id", r.l("account_id"));
        if (a == null) throw new Fail(1, "账号不存在");
        JsonObject row = new JsonObject();
        long type = r.l("type");
        row.addProperty("business_id", st.newId());
        row.addProperty("business_key", type == 2 ? "CLASS_SPACE" : type == 3 ? "BABY_ALBUMN" : type == 7 ? "SCHOOL_SHOW" : "ALBUMN_" + type);
        row.addProperty("type", type);
        row.addProperty("reference_id", r.l("reference_id"));
        row.addProperty("account_id", num(a, "account_id"));
        row.addProperty("title", r.s("title", ""));
        row.addProperty("description", r.s("description", ""));
        row.addProperty("publish_time", State.now());
        JsonArray pics = new JsonArray(), videos = new JsonArray();
        for (String id : r.s("picture_ids", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject f = st.find("files", "file_id", id.trim());
            if (f == null) throw new Fail(1, "文件不存在: " + id);
            (f.get("video").getAsBoolean() ? videos : pics).add(str(f, "url"));
        }
        row.add("picture_urls", pics);
        row.add("video_urls", videos);
        row.add("replies", new JsonArray());
        st.table("albums").add(row);
        return num(row, "business_id");
    }

    private Object reply(Req r) {
        JsonObject item = st.business(r.l("business_id"));
        if (item == null || !item.has("business_id")) throw new Fail(1, "内容不存在或已删除");
        if (!item.has("replies")) item.add("replies", new JsonArray());
        long sender = r.l("sender_id"), type = r.l("reply_type");
        for (JsonElement e : item.getAsJsonArray("replies")) {
            JsonObject o = e.getAsJsonObject();
            if (type == 1 && num(o, "reply_type") == 1 && num(o, "sender_id") == sender) return num(o, "reply_id");
        }
        JsonObject row = new JsonObject();
        row.addProperty("reply_id", st.newId());
        row.addProperty("business_type", r.l("business_type", 0));
        row.addProperty("reply_type", type);
        row.addProperty("content", r.s("content", ""));
        row.addProperty("sender_id", sender);
        row.addProperty("receiver_id", r.l("receiver_id", 0));
        row.addProperty("reply_time", State.now());
        item.getAsJsonArray("replies").add(row);
        return num(row, "reply_id");
    }

    private Object delete(Req r) {
        long id = r.l("business_id");
        for (Map.Entry<String, JsonElement> t : st.db.entrySet()) {
            if (!t.getValue().isJsonArray()) continue;
            for (Iterator<JsonElement> it = t.getValue().getAsJsonArray().iterator(); it.hasNext(); ) {
                JsonElement e = it.next();
                if (!e.isJsonObject()) continue;
                if (num(e.getAsJsonObject(), "business_id") == id) {
                    it.remove();
                    return null;
                }
                JsonArray replies = e.getAsJsonObject().getAsJsonArray("replies");
                if (replies != null) for (Iterator<JsonElement> ri = replies.iterator(); ri.hasNext(); ) {
                    if (num(ri.next().getAsJsonObject(), "reply_id") == id) {
                        ri.remove();
                        return null;
                    }
                }
            }
        }
        throw new Fail(1, "内容不存在或已删除");
    }

    private Object redDots(Req r) {
        long classId = r.l("class_id", 0);
        JsonObject cls = st.find("classes", "class_id", classId);
        Set<Long> scope = new HashSet<>();
        scope.add(0L);
        scope.add(r.l("target_id", 0));
        scope.add(classId);
        if (cls != null) scope.add(num(cls, "school_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : new JsonParser().parse(r.s("businesses")).getAsJsonObject().getAsJsonArray("businesses")) {
            String key = str(e.getAsJsonObject(), "business_key");
            long max = 0;
            for (Map.Entry<String, JsonElement> t : st.db.entrySet()) {
                if (t.getValue().isJsonArray()) for (JsonElement row : t.getValue().getAsJsonArray()) {
                    JsonObject o = row.isJsonObject() ? row.getAsJsonObject() : null;
                    if (o != null && key.equals(str(o, "business_key")) && scope.contains(num(o, "reference_id")))
                        max = Math.max(max, num(o, "business_id"));
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("business_key", key);
            d.addProperty("update", max > num(e.getAsJsonObject(), "maxid"));
            d.addProperty("max_id", max);
            out.add(d);
        }
        return out;
    }

    private Object ads(Req r) {
        long school = r.l("school_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.table("ads")) if (num(e.getAsJsonObject(), "school_id") == school) out.add(e);
        return out;
    }

    private JsonArray upload(Req r) throws Exception {
        if (r.files.isEmpty()) throw new Fail(1, "没有上传文件");
        JsonArray out = new JsonArray();
        for (String part : r.files.keySet()) {
            JsonObject f = st.store(r.fileNames.get(part), r.files.get(part));
            JsonObject v = new JsonObject();
            v.add("fileId", f.get("file_id"));
            v.add("fileUrl", f.get("url"));
            v.add("picture_id", f.get("file_id"));
            v.add("picture_url", f.get("url"));
            out.add(v);
        }
        return out;
    }
}
