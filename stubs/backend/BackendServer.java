// Stand-in for the app's backend server (the one gateway at host + R.string.USER): a small HTTP
// server on 127.0.0.1 that does the work on an in-memory Store. The operation is picked by the
// Service-Name header through the HANDLERS table; the reply is {res_code, res_msg, res_data, ...}.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** Reply codes (res_code). The app acts on 500202/500207 (session ended) and 100002 (kill switch). */
    public static final String OK = "0000", KILLED = "100002", BAD_PARAM = "100400", NO_SERVICE = "100404",
            BUSY = "100500", WRONG_CODE = "500101", CODE_EXPIRED = "500102", REGISTERED = "500103",
            NO_ACCOUNT = "500104", WRONG_PWD = "500105", NO_INVITE = "500106", BAD_ACCOUNT = "500108",
            NO_CAPTCHA = "500109", BAD_PWD = "500110", BAD_NICKNAME = "500111",
            ELSEWHERE = "500202", NOT_LOGGED_IN = "500207";

    /** One operation: returns res_data (any object Gson can write, or null) or throws ApiError. */
    public interface Handler { Object handle(Call c) throws ApiError; }

    /** An error reply; data, when given, goes out as res_data (as 505550 does). */
    public static class ApiError extends Exception {
        public final String code;
        public final Object data;
        public ApiError(String code, String msg) { this(code, msg, null); }
        public ApiError(String code, String msg, Object data) { super(msg, null, false, false); this.code = code; this.data = data; }
    }

    /** One request: its parameters, token and the store; a handler may set msg and extra top-level keys (page, url, thumb). */
    public static class Call {
        public final String service, token;
        public final JsonObject p;
        public final Store store;
        public String msg = "操作成功";
        public final Map<String, Object> extra = new LinkedHashMap<>();
        Call(String service, String token, JsonObject p, Store store) { this.service = service; this.token = token; this.p = p; this.store = store; }

        /** The parameter as trimmed text ("" when absent). */
        public String s(String k) { return text(p, k); }
        public int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }
        public String need(String k) throws ApiError {
            String v = s(k);
            if (v.isEmpty()) throw new ApiError(BAD_PARAM, "缺少参数：" + k);
            return v;
        }
        /** A list parameter, sent as a JSON array, repeated form keys, or "a,b" / "[a, b]" text. */
        public List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = p.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
            } else {
                for (String x : s(k).replaceAll("^\\[|]$", "").split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
            }
            return out;
        }
        /** The caller's account; 500207 without a valid token, 500202 when a newer login replaced it. */
        public Store.User user() throws ApiError { return store.byToken(token); }
    }

    /** A field of a JSON object as trimmed text ("" when absent or null). */
    public static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    public static final Gson GSON = new Gson();
    /** Service-Name -> operation. Other operation groups add themselves in the static block below. */
    public static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    static { AccountOps.register(HANDLERS); MainOps.register(HANDLERS); }
    static { GroupOps.register(HANDLERS); }
    static { FanOps.register(HANDLERS); }
    static { MeOps.register(HANDLERS); }
    static { ContactOps.register(HANDLERS); }
    static { ChallengeOps.register(HANDLERS); }

    private static HttpServer server;
    private static ExecutorService pool;
    private static volatile Store store = new Store();
    private static volatile boolean killSwitch;
    private static volatile long clockOffset;

    /** Starts on 127.0.0.1 (port 0 = any free port) with a fresh store, and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        killSwitch = false;
        clockOffset = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::serve);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    public static synchronized int port() { return server == null ? -1 : server.getAddress().getPort(); }
    public static Store store() { return store; }
    /** While on, every request is answered 100002 with a message. */
    public static void setKillSwitch(boolean on) { killSwitch = on; }
    /** Sets the server's clock to millis; it runs on from there. start() puts it back to real time. */
    public static void setClock(long millis) { clockOffset = millis - System.currentTimeMillis(); }
    public static long now() { return System.currentTimeMillis() + clockOffset; }
    /** The last verification code sent to a phone number or e-mail address (as written to the log). */
    public static String lastCode(String name) { return store.lastCode.get(Store.key(name)); }

    public static void main(String[] args) throws Exception {
        System.out.println("backend listening on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8086));
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        JsonObject out = new JsonObject();
        try {
            String service = ex.getRequestHeaders().getFirst("Service-Name");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? null : auth.replaceFirst("^Bearer\\s*", "").trim();
            Object data;
            Call c;
            synchronized (BackendServer.class) {
                c = new Call(service, token, params(ex), store);
                if (killSwitch) throw new ApiError(KILLED, "系统维护中，请稍后再试");
                Handler h = service == null ? null : HANDLERS.get(service);
                if (h == null) throw new ApiError(NO_SERVICE, "未知的服务：" + service);
                data = h.handle(c);
            }
            out.addProperty("res_code", OK);
            out.addProperty("res_msg", c.msg);
            out.add("res_data", GSON.toJsonTree(data));
            for (Map.Entry<String, Object> e : c.extra.entrySet()) out.add(e.getKey(), GSON.toJsonTree(e.getValue()));
        } catch (ApiError e) {
            out.addProperty("res_code", e.code);
            out.addProperty("res_msg", e.getMessage());
            out.add("res_data", GSON.toJsonTree(e.data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.addProperty("res_code", BUSY);
            out.addProperty("res_msg", "系统繁忙，请稍后再试");
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }

    /** The JSON body, plus form fields and the query string when the request carries those. */
    private static JsonObject params(HttpExchange ex) throws IOException, ApiError {
        String body = read(ex.getRequestBody()).trim();
        boolean json = body.startsWith("{");
        JsonObject p = new JsonObject();
        try { if (json) p = JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException e) { throw new ApiError(BAD_PARAM, "参数格式错误"); }
        for (String form : new String[]{ex.getRequestURI().getRawQuery(), json ? null : body}) {
            if (form == null) continue;
            for (String kv : form.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                JsonElement old = p.get(k);
                if (old == null) { p.addProperty(k, v); continue; }
                JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) a.add(old);
                a.add(v);
                p.add(k, a);
            }
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Posts one request to the running server as the app does (kv = name, value, ...); returns the whole reply. */
    public static JsonObject call(String service, String token, Object... kv) throws IOException {
        JsonObject body = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) body.add(String.valueOf(kv[i]), GSON.toJsonTree(kv[i + 1]));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/user").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        c.setRequestProperty("Service-Name", service);
        if (token != null && !token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return JsonParser.parseString(read(in)).getAsJsonObject(); }
    }
}
