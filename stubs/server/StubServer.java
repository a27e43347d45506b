// Stands in for the app's own backend (the host behind DataApi, the app's api_base_url) and for
// AMap's web place search (AmapApi, amap_base_url): one small HTTP server, by default on
// 127.0.0.1:8089 as the app's settings say, over an in-memory store seeded from seed.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server and its HTTP plumbing. Start it with {@code mvn -q exec:java@stub-server} (port from
 * the first argument or -Dstub.port, seed file from -Dstub.seed, default stubs/server/seed.json).
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    static final Gson GSON = new Gson();

    /** A path's handler: answers the whole reply body (a JsonElement, or a Raw file). */
    interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A reply that is not JSON: an image or a page. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A refused request: the reply is {code, msg} (0 refused, -1 log in again, 2 unknown account). */
    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public final Store store;
    /** This server's own address, the base of every URL it hands out. */
    public final String base;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        StubServer server = start(port);
        log("listening on " + server.base + ", seeded from " + Store.seedPath());
        log("demo account: " + server.store.demoAccount());
    }

    /** Starts a server with a fresh store read from the seed file. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Store.load(Store.seedPath()));
    }

    StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store.base = base;
        AccountApi.register(this);
        CarApi.register(this);
        ServiceApi.register(this);
        MediaApi.register(this);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A path without its leading slash; one ending with "/" serves every path under it. */
    void route(String path, Route route) {
        routes.put(path, route);
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Route route = routes.get(path);
            if (route == null && path.indexOf('/') > 0)
                route = routes.get(path.substring(0, path.indexOf('/') + 1));
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", reply(0, "no such path: /" + path, null));
                return;
            }
            Req req = new Req(ex, path);
            Object body;
            synchronized (store) {
                try {
                    body = route.handle(req);
                } catch (Refused e) {
                    body = reply(e.code, e.getMessage(), null);
                }
            }
            if (body instanceof Raw)
                send(ex, ((Raw) body).status, ((Raw) body).type, ((Raw) body).bytes);
            else
                send(ex, 200, "application/json; charset=utf-8", body);
            log(req.method + " /" + path + (body instanceof JsonObject && ((JsonObject) body).has("code")
                    ? " -> " + ((JsonObject) body).get("code") + " " + Store.s((JsonObject) body, "msg") : ""));
        } catch (Exception e) {
            log("failed: /" + path + ": " + e);
            send(ex, 500, "application/json; charset=utf-8", reply(0, "server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- replies -------------------------------------------------------------------------------

    /** The ResponseData form {code, msg, data}. */
    static JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null)
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return reply(1, "成功", data);
    }

    static Refused refuse(String msg) {
        return new Refused(0, msg);
    }

    /** An object from key, value pairs; values go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** One page of items, 1-based: {page, count, limit, key: [...]}. */
    static JsonObject page(List<? extends JsonElement> items, int page, int size, String key) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++)
            list.add(items.get(i));
        JsonObject o = obj("page", page, "count", items.size(), "limit", String.valueOf(size));
        o.add(key, list);
        return o;
    }

    // ---- requests ------------------------------------------------------------------------------

    /** An uploaded file part. */
    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** A request: its fields (query and form or multipart body), files and token. */
    final class Req {
        final String method, path, token;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        Req(HttpExchange ex, String path) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = path;
            String t = ex.getRequestHeaders().getFirst("token");
            token = t == null ? "" : t.trim();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8));
            else if (type.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find())
                    parseMultipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            }
        }

        Store store() {
            return store;
        }

        /** A field, trimmed; "" when absent. */
        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        /** A field that must be there, else the request is refused with msg. */
        String need(String key, String msg) {
            String v = get(key);
            if (v.isEmpty())
                throw refuse(msg);
            return v;
        }

        /** A whole number field; absent gives def, anything else not a number is refused. */
        int num(String key, int def) {
            String v = get(key);
            if (v.isEmpty())
                return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw refuse("参数错误: " + key);
            }
        }

        /** The 1-based page asked for. */
        int page() {
            return Math.max(1, num("page", 1));
        }

        /** The logged-in user; an unknown token answers -1. */
        JsonObject user() {
            JsonObject u = optUser();
            if (u == null)
                throw new Refused(-1, token.isEmpty() ? "请先登录" : "登录已失效，请重新登录");
            return u;
        }

        JsonObject optUser() {
            String uid = store.tokens.get(token);
            return uid == null ? null : Store.find(store.users, "id", uid);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty())
                return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, byte[] delim) {
            byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delim, 0);
            while (at >= 0 && at + delim.length + 2 <= body.length && body[at + delim.length] != '-') {
                int head = at + delim.length + 2;
                int gapAt = indexOf(body, gap, head);
                int next = gapAt < 0 ? -1 : indexOf(body, delim, gapAt + 4);
                if (next < 0)
                    return;
                String headers = new String(body, head, gapAt - head, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, gapAt + 4, Math.max(gapAt + 4, next - 2));
                String name = attr(headers, "name"), file = attr(headers, "filename");
                if (name != null && file != null)
                    files.put(name, new Upload(file, content));
                else if (name != null)
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                at = next;
            }
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++)
                if (data[i + j] != part[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
