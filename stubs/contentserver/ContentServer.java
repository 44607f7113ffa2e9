// Stand-in for the app's content server (not the real server). A small HTTP server (JDK HttpServer +
// Gson) answering the app's Api/* and Rbapi/* calls from data.json and in-memory state, and serving
// the covers, lyrics and audio it links to. Start: ContentServer.start(port) or main [port].
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Handlers handlers;

    private ContentServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        store = Store.load();
        handlers = new Handlers(store);
        http = HttpServer.create(new InetSocketAddress("0.0.0.0", port), 0);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the stand-in on port (0 = any free port). */
    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start content server on port " + port, e);
        }
    }

    /** "http://127.0.0.1:PORT/" — the app's base URL (domain) for every Api/ and Rbapi/ path. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs until the process is stopped: args[0] = port (default 8080). */
    public static void main(String[] args) throws InterruptedException {
        ContentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Content server stand-in running at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- request ----

    /** One request: path segments, params (query + form/JSON/multipart body), uploaded files, caller. */
    static final class Req {
        String method, path, base, key = "";
        List<String> seg = new ArrayList<>();
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Store.Upload> files = new ArrayList<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        Store.User user;
        boolean hq;

        /** First non-empty value among the given names, else "". */
        String p(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty()) return v.trim();
            }
            return "";
        }

        int i(int def, String... names) {
            try {
                String v = p(names);
                return v.isEmpty() ? def : Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod().toUpperCase();
        r.path = x.getRequestURI().getPath();
        for (String s : r.path.split("/")) if (!s.isEmpty()) r.seg.add(s);
        x.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        String host = r.headers.getOrDefault("host", "127.0.0.1:" + port());
        r.base = "http://" + host + "/";
        if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery(), r.p);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = r.headers.getOrDefault("content-type", "").trim().toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (ct.startsWith("multipart/")) multipart(body, r.headers.get("content-type"), r);
        else if (ct.contains("json") || text.startsWith("{")) json(text, r.p);
        else if (!text.isEmpty()) form(text, r.p);
        r.user = store.users.get(r.p("uid", "user_id"));
        r.hq = "1".equals(r.p("quality"));
        return r;
    }

    /** k=v&k=v with raw (not URL-encoded) values; a %XX value is URL-decoded; a part without '=' was an '&' inside a value. */
    static void form(String s, Map<String, String> p) {
        String last = null;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            if (i < 0 && last != null) {
                p.put(last, p.get(last) + "&" + part);
                continue;
            }
            last = decode(i < 0 ? part : part.substring(0, i));
            p.put(last, i < 0 ? "" : decode(part.substring(i + 1)));
        }
    }

    private static final Pattern PCT = Pattern.compile("%[0-9A-Fa-f]{2}");

    static String decode(String v) {
        if (!PCT.matcher(v).find()) return v;
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    static void json(String text, Map<String, String> p) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } catch (RuntimeException ignored) {
            form(text, p);
        }
    }

    /** multipart/form-data: text fields into params, file parts into r.files. */
    private void multipart(byte[] body, String contentType, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);     // one char per byte
        for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (!name.find()) continue;
            if (file.find()) {
                String fn = file.group(1), t = type.find() ? type.group(1) : "application/octet-stream";
                String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.') + 1).toLowerCase() : t.substring(t.indexOf('/') + 1);
                r.files.add(new Store.Upload(store.newId(), ext, t, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- response ----

    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        boolean ranged;
    }

    static Res json(int status, Object o) {
        Res r = new Res();
        r.status = status;
        r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Res bytes(String type, byte[] b) {
        Res r = new Res();
        r.type = type;
        r.body = b;
        r.ranged = true;
        return r;
    }

    /** Api envelope, success: {"code":"200","message":..,"count":..,"info":..} (+ extra key/values). */
    static Res ok(Object info, Object count, String message, Object... extra) {
        Map<String, Object> e = Views.m("code", "200", "message", message, "count", String.valueOf(count));
        for (int i = 0; i < extra.length; i += 2) e.put((String) extra[i], extra[i + 1]);
        e.put("info", info);
        return json(200, e);
    }

    /** Api envelope, failure: HTTP 200, code "0", info shaped like the route's success info ([] or {}). */
    static Res fail(Req r, String message) {
        return json(200, Views.m("code", "0", "message", message, "count", "0",
                "info", Handlers.LIST_ROUTES.contains(r.key) ? List.of() : Map.of()));
    }

    /** Rbapi success: HTTP 200/201 with {"code":"200",..,"data":payload}; 204 sends no body. */
    static Res rest(int status, Object data) {
        if (status == 204) {
            Res r = new Res();
            r.status = 204;
            return r;
        }
        return json(status, Views.m("code", "200", "message", "ok", "data", data));
    }

    /** Rbapi failure: HTTP 4xx with {"code":"<status>","message":..}. */
    static Res restError(int status, String message) {
        return json(status, Views.m("code", String.valueOf(status), "message", message));
    }

    private void exchange(HttpExchange x) throws IOException {
        Res res;
        Req r = null;
        try {
            r = parse(x);
            synchronized (store) {
                res = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, Views.m("code", "500", "message", "stand-in error: " + e));
        }
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + (r == null || r.p.isEmpty() ? "" : " " + r.p) + " -> " + res.status);
        send(x, res);
    }

    private Res route(Req r) {
        List<String> s = r.seg;
        for (int i = 0; i < s.size(); i++) {
            String head = s.get(i), low = head.toLowerCase();
            List<String> rest = s.subList(i + 1, s.size());
            if (low.equals("media")) return handlers.media(r, rest);
            if (low.equals("api") && rest.size() >= 2) {
                r.key = (rest.get(0) + "/" + rest.get(1)).toLowerCase();
                for (int k = 2; k + 1 < rest.size(); k += 2) r.p.putIfAbsent(rest.get(k), rest.get(k + 1));   // .../file_id/7
                return handlers.api(r);
            }
            if (low.equals("rbapi")) return handlers.rbapi(r, rest);
        }
        if (s.isEmpty()) return bytes("text/plain; charset=utf-8", ("Content server stand-in (not the real server). Paths: Api/<Module>/<action>, Rbapi/..., media/...\n").getBytes(StandardCharsets.UTF_8));
        return json(404, Views.m("code", "404", "message", "unknown path " + r.path));
    }

    private static void send(HttpExchange x, Res res) throws IOException {
        byte[] b = res.body;
        int status = res.status;
        x.getResponseHeaders().set("Content-Type", res.type);
        String range = x.getRequestHeaders().getFirst("Range");
        if (res.ranged) {
            x.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
            if (m != null && m.find() && b.length > 0) {
                int from = m.group(1).isEmpty() ? Math.max(0, b.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
                int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(m.group(2)));
                if (from <= to) {
                    x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                    b = Arrays.copyOfRange(b, from, to + 1);
                    status = 206;
                }
            }
        }
        boolean noBody = status == 204 || "HEAD".equalsIgnoreCase(x.getRequestMethod());
        if (noBody && status != 204) x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        x.sendResponseHeaders(status, noBody ? -1 : b.length);
        if (!noBody) try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
        x.close();
    }
}
