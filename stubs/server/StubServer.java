// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP stand-in for the sales server on 127.0.0.1. Paths are those of api/ApiList.java; a
 * base URL with a path prefix (e.g. http://127.0.0.1:8085/api) works too. Every path but the
 * login answers the envelope {IsValid, ErrorList, StockErrorList, ModelData}.
 */
public final class StubServer {
    private static final String LOGIN = "Login/LoginUser";
    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Gson TREE = new GsonBuilder().disableHtmlEscaping().create();

    public final Data data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> gets = new HashMap<>();
    private final Map<String, Handler> posts = new HashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        data = new Data();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        Sales.register(s);
        Dispatch.register(s);
        Inquiries.register(s);
        Approvals.register(s);
        Reports.register(s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void get(String path, Handler h) {
        gets.put(path, h);
    }

    public void post(String path, Handler h) {
        posts.put(path, h);
    }

    public void forgetTokens() {
        tokens.clear();
    }

    public static void main(String[] args) throws IOException {
        String p = System.getProperty("stub.port");
        if (p == null || p.isEmpty()) {
            p = System.getenv("STUB_PORT");
        }
        StubServer s = start(p == null || p.isEmpty() ? 8085 : Integer.parseInt(p.trim()));
        System.out.println(s.url());
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method) && matches(path, LOGIN)) {
                login(ex, form(raw));
                return;
            }
            Map<String, Handler> table = "POST".equals(method) ? posts : gets;
            Handler h = table.get(path.substring(1));
            for (Map.Entry<String, Handler> e : table.entrySet()) {
                if (h == null && matches(path, e.getKey())) {
                    h = e.getValue();
                }
            }
            if (h == null) {
                send(ex, 404, "{\"Message\":\"No resource " + method + " " + path + "\"}");
                return;
            }
            JsonObject user = user(ex.getRequestHeaders().get("Authorization"));
            if (user == null) {
                send(ex, 401, "{\"Message\":\"Authorization has been denied for this request.\"}");
                return;
            }
            JsonObject body = new JsonObject();
            if ("POST".equals(method) && !raw.isBlank()) {
                JsonElement b = JsonParser.parseString(raw);
                if (b.isJsonObject()) {
                    body = b.getAsJsonObject();
                }
            }
            JsonObject env = new JsonObject();
            JsonArray errors = new JsonArray();
            JsonElement stock = new JsonArray();
            JsonElement model;
            try {
                Object result;
                synchronized (data) {
                    result = h.handle(new Call(query, body, user));
                }
                model = result == null ? JsonNull.INSTANCE
                        : result instanceof JsonElement ? (JsonElement) result : TREE.toJsonTree(result);
                env.addProperty("IsValid", true);
            } catch (Refusal r) {
                for (String m : r.messages) {
                    JsonObject e = new JsonObject();
                    e.addProperty("Property", "");
                    e.addProperty("Id", "");
                    JsonArray ms = new JsonArray();
                    ms.add(m);
                    e.add("ErrorMessages", ms);
                    errors.add(e);
                }
                stock = TREE.toJsonTree(r.stockErrors);
                model = JsonNull.INSTANCE;
                env.addProperty("IsValid", false);
            }
            env.add("ErrorList", errors);
            env.add("StockErrorList", stock);
            env.add("ModelData", model);
            send(ex, 200, OUT.toJson(env));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"Message\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
        } finally {
            ex.close();
        }
    }

    /** Whether the request path ends with the registered path (after an optional base-URL prefix). */
    private static boolean matches(String path, String registered) {
        return path.endsWith("/" + registered);
    }

    private JsonObject user(List<String> headers) {
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            String[] parts = h.trim().split("\\s+", 2);
            if (parts.length == 2 && parts[0].equalsIgnoreCase("bearer")) {
                JsonObject u = tokens.get(parts[1].trim());
                if (u != null) {
                    return u;
                }
            }
        }
        return null;
    }

    private void login(HttpExchange ex, Map<String, String> f) throws IOException {
        if (!"password".equals(f.get("grant_type"))) {
            refuseLogin(ex, "unsupported_grant_type", "The grant type is not supported.");
            return;
        }
        String name = f.get("username") == null ? "" : f.get("username").trim();
        String password = f.get("password") == null ? "" : f.get("password").trim();
        if (name.isEmpty() || password.isEmpty()) {
            refuseLogin(ex, "invalid_grant", "Please enter user name and password.");
            return;
        }
        JsonObject user = null;
        synchronized (data) {
            for (JsonElement e : data.list("users")) {
                if (name.equalsIgnoreCase(Data.text(e.getAsJsonObject(), "Login_Name"))) {
                    user = e.getAsJsonObject();
                }
            }
        }
        if (user == null || !password.equals(Data.text(user, "Password"))) {
            refuseLogin(ex, "invalid_grant", "The user name or password is incorrect.");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject company = data.obj("company");
        JsonObject o = new JsonObject();
        o.add("CoCode", user.get("CoCode"));
        o.add("Login_Id", user.get("Login_Id"));
        o.add("Login_Name", user.get("Login_Name"));
        o.add("Login_FullName", user.get("Login_FullName"));
        o.add("RoleType", user.get("RoleType"));
        o.add("StoreCode", user.get("StoreCode"));
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        // The stub never expires a token: whatever expires_in advertises, the token stays in
        // tokens and keeps authorizing requests until forgetTokens is called, whereas an OAuth2
        // expires_in gives the token's lifetime in seconds.
        o.addProperty("expires_in", "86399");
        o.add("BaseCurrencyCode", company.get("BaseCurrencyCode"));
        o.add("BaseCurrencySymbol", company.get("BaseCurrencySymbol"));
        o.add("SalesManCode", user.get("SalesManCode"));
        send(ex, 200, TREE.toJson(o));
    }

    private static void refuseLogin(HttpExchange ex, String error, String why) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", why);
        send(ex, 400, TREE.toJson(o));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
