// Backend replacement: its in-memory state (tables from seed.json); tests read and change it through these methods.
package com.norvonix.primary.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {
    final String base;
    final File files;
    final String seed;
    JsonObject db;
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    private long nextId = 100000;
    private final Random random = new Random();

    State(String base, String seed, File files) {
        this.base = base;
        this.files = files;
        this.seed = seed;
        reset();
    }

    /** Back to the seed data (tests call it first, since one server serves the whole test JVM). */
    public synchronized void reset() {
        db = new JsonParser().parse(seed.replace("{base}", base)).getAsJsonObject();
        codes.clear();
        verified.clear();
    }

    /** Base URL of the server, e.g. http://127.0.0.1:18089/. */
    public String url() { return base; }

    /** Folder holding uploaded files (served under files/b/ and files/s/). */
    public File uploadDir() { return files; }

    /** A top-level table of seed.json (accounts, students, classes, albums, ads, files, ...), created empty when absent. */
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** A top-level object of seed.json (school, version, modules). */
    public synchronized JsonObject object(String name) { return db.getAsJsonObject(name); }

    public synchronized JsonObject find(String table, String key, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    /** find(), failing with "记录不存在" when no row matches. */
    public JsonObject row(String table, String key, long id) {
        JsonObject o = find(table, key, id);
        if (o == null) throw new BackendServer.Fail(1, "记录不存在: " + key + "=" + id);
        return o;
    }

    public JsonObject account(String accountNo) { return find("accounts", "account_no", accountNo); }

    /** Row of any table, or reply inside a row's "replies", with this business_id / reply_id. */
    public synchronized JsonObject business(long id) {
        for (Map.Entry<String, JsonElement> t : db.entrySet()) {
            if (!t.getValue().isJsonArray()) continue;
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject o = e.getAsJsonObject();
                if (num(o, "business_id") == id) return o;
                if (o.has("replies")) for (JsonElement r : o.getAsJsonArray("replies"))
                    if (num(r.getAsJsonObject(), "reply_id") == id) return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** Last SMS code the server issued for this account (forgot password, first password, device binding). */
    public synchronized String smsCode(String accountNo) { return codes.get(accountNo); }

    synchronized String issueCode(String accountNo) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(accountNo, code);
        return code;
    }

    public synchronized JsonObject version() { return object("version"); }

    public synchronized void setLatestVersion(int versionNum, boolean mustUpdate) {
        version().addProperty("version_num", versionNum);
        version().addProperty("version_name", "1." + versionNum);
        version().addProperty("must_update", mustUpdate);
    }

    synchronized long newId() { return ++nextId; }

    synchronized JsonObject store(String name, byte[] data) throws IOException {
        long id = newId();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : name.substring(dot).toLowerCase(Locale.ROOT);
        File f = new File(files, id + ext);
        Files.write(f.toPath(), data);
        JsonObject row = new JsonObject();
        row.addProperty("file_id", id);
        row.addProperty("name", name);
        row.addProperty("url", base + "files/b/" + f.getName());
        row.addProperty("video", ext.matches("\\.(mp4|3gp|mov|avi|mkv)"));
        table("files").add(row);
        return row;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()); }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<Long> ids(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        if (o != null && o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsLong());
        return out;
    }
}
