// Backend replacement: JDK HttpServer on the api.url of assets/config.properties, state in memory seeded from stubs/server/seed.json.
package com.norvonix.primary.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies {"code":0,"target":...}; failures {"code":n,"text":..,"message":..}; unknown paths code 404.
 * Uploaded files are served under files/b/ and files/s/. Seed file: system property backend.seed or stubs/server/seed.json.
 */
public class BackendServer {
    interface Api { Object call(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        final int code;
        final Object target;
        Fail(int code, String text) { this(code, text, null); }
        Fail(int code, String text, Object target) { super(text); this.code = code; this.target = target; }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            if (v == null) throw new Fail(1, "缺少参数 " + k);
            return v;
        }
        String s(String k, String def) { return p.containsKey(k) ? p.get(k) : def; }
        long l(String k) {
            try { return Long.parseLong(s(k).trim()); } catch (NumberFormatException e) { throw new Fail(1, "参数错误 " + k); }
        }
        long l(String k, long def) { return p.containsKey(k) && !p.get(k).trim().isEmpty() ? l(k) : def; }
        int i(String k) { return (int) l(k); }
    }

    private static BackendServer running;
    private static final Pattern ATTR = Pattern.compile("(?:^|[;\\s])(name|filename)=\"([^\"]*)\"");
    private final Map<String, Api> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final State state;
    private final HttpServer http;

    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        System.out.println("backend replacement on " + start().state.url());
    }

    private BackendServer() throws IOException {
        Properties conf = new Properties();
        InputStream in = BackendServer.class.getResourceAsStream("/assets/config.properties");
        try (InputStream c = in != null ? in : new FileInputStream("src/main/assets/config.properties")) {
            conf.load(c);
        }
        URI api = URI.create(conf.getProperty("api.url").trim());
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        state = new State(api.toString(), seed, Files.createTempDirectory("backend-files").toFile());
        AccountApi.register(this);
        FeedApi.register(this);
        PersonalApi.register(this);
        SettingsApi.register(this);
        SchoolApi.register(this);
        CookApi.register(this);
        CommentApi.register(this);
        LeaveApi.register(this);
        MessagesApi.register(this);
        MailboxApi.register(this);
        CourseApi.register(this);
        HomeworkApi.register(this);
        WebApi.register(this);
        CardApi.register(this);
        EvaluationApi.register(this);
        http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        File[] left = state.files.listFiles();
        if (left != null) for (File f : left) f.delete();
        state.files.delete();
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    public State state() { return state; }

    void on(String path, Api api) { routes.put(path, api); }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").replaceFirst("^/", "");
        if (path.startsWith("files/")) {
            File f = new File(state.files, path.substring(path.lastIndexOf('/') + 1));
            byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
            String type = URLConnection.guessContentTypeFromName(f.getName());
            send(x, f.isFile() ? 200 : 404, f.isFile() && type != null ? type : "application/octet-stream", b);
            return;
        }
        JsonObject out = new JsonObject();
        try {
            Req r = parse(x);
            Api api = routes.get(path);
            if (api == null) throw new Fail(404, "未知接口 " + path);
            Object target;
            synchronized (state) {
                target = api.call(r);
            }
            out.addProperty("code", 0);
            if (target != null) out.add("target", gson.toJsonTree(target));
        } catch (Fail f) {
            reply(out, f.code, f.getMessage(), f.target);
        } catch (Exception e) {
            reply(out, 500, "服务器错误 " + e, null);
        }
        send(x, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void reply(JsonObject out, int code, String text, Object target) {
        out.addProperty("code", code);
        out.addProperty("text", text);
        out.addProperty("message", text);
        if (target != null) out.add("target", gson.toJsonTree(target));
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private static Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        form(r, x.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = x.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = x.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
            return r;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String name = null, file = null;
            for (Matcher m = ATTR.matcher(part.substring(0, h)); m.find(); ) {
                if (m.group(1).equals("name")) name = m.group(2); else file = m.group(2);
            }
            String data = part.substring(h + 4);
            byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) continue;
            if (file == null) {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, bytes);
                r.fileNames.put(name, file);
            }
        }
        return r;
    }

    private static void form(Req r, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
