/*
 * Stand-in for the app's backend, written for this project (the real server can't be had).
 * A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver, fastjson), in memory,
 * seeded at start; every answer is computed from its state and the request.
 * Start: mvn -B -q test-compile exec:java -Dexec.args=8098   (or StandInServer.start(0) in a test)
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP, the reply envelope, the session token, uploads and the account endpoints. */
public class StandInServer {

    /** A refusal: HTTP 400 {code:400, success:false, msg}. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) { super(msg); }
    }

    /** One uploaded part of a multipart body. */
    static class Upload {
        String name, fileName, contentType;
        byte[] bytes;
    }

    /** One request: the caller (null before login), form/query parameters, JSON body, files. */
    static class Req {
        Store.User user;
        String token;
        final Map<String, String> form = new HashMap<>();
        JSONObject json;
        final List<Upload> files = new ArrayList<>();

        /** A form/query parameter, or else the JSON body's field of that name. */
        String p(String name) {
            String v = form.get(name);
            return v != null || json == null ? v : json.getString(name);
        }

        String need(String name, String what) {
            String v = p(name);
            if (v == null || v.trim().isEmpty()) throw new Refusal(what + "不能为空");
            return v;
        }

        int num(String name, int def) {
            try { return Integer.parseInt(p(name)); } catch (RuntimeException e) { return def; }
        }
    }

    interface Handler { Object handle(Req r); }

    private record Route(String method, boolean auth, Handler handler) {}

    private final Map<String, Route> routes = new HashMap<>();
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService pool;

    /** 0 = any free loopback port; the state is freshly seeded. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.store.port = s.http.getAddress().getPort();
        s.store.seed();
        s.routeAccounts();
        new Hazards(s.store).register(s);
        new Checks(s.store).register(s);
        new Rewards(s.store).register(s);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int getPort() { return store.port; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Publishes a newer app file of this version at /hidden-perils/app/detail. */
    public void setAppVersion(String version) {
        synchronized (store) { store.publishApp(version); }
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
        System.out.println("listening on http://127.0.0.1:" + s.getPort());
    }

    void get(String path, Handler h) { routes.put(path, new Route("GET", true, h)); }

    void post(String path, Handler h) { routes.put(path, new Route("POST", true, h)); }

    private void routeAccounts() {
        routes.put("/blade-system/tenant/select-exclusive-super-admin",
                new Route("GET", false, r -> Store.TENANT));
        routes.put("/blade-auth/oauth/token", new Route("POST", false, this::token));
        get("/blade-auth/oauth/logout", r -> {
            store.tokens.remove(r.token);
            return obj("userId", r.user.id);
        });
        post("/blade-user/update-password", r -> {
            String old = r.need("oldPassword", "旧密码"), nw = r.need("newPassword", "新密码");
            if (!old.equalsIgnoreCase(r.user.password)) throw new Refusal("原密码不正确");
            if (!nw.equals(r.p("newPassword1"))) throw new Refusal("两次输入的新密码不一致");
            r.user.password = nw.toLowerCase(Locale.ROOT);
            return null;
        });
        post("/blade-user/update-info", r -> {
            Store.User u = store.user(r.need("id", "用户"));
            if (!u.id.equals(r.user.id)) throw new Refusal("只能修改自己的信息");
            if (r.p("avatar") != null) u.avatar = r.p("avatar");
            if (!blank(r.p("realName"))) u.realName = r.p("realName");
            if (!blank(r.p("nick_name"))) u.nickName = r.p("nick_name");
            return null;
        });
        get("/blade-system/dict-biz/dictionary", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<String, String> e : store.dict(r.need("code", "字典编号")).entrySet()) {
                out.add(obj("dictKey", e.getKey(), "dictValue", e.getValue()));
            }
            return out;
        });
        get("/blade-user/user-list", r -> {
            boolean heads = "true".equalsIgnoreCase(r.p("isDeptHead"));
            List<JSONObject> out = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (!heads || u.deptHead) {
                    out.add(obj("id", u.id, "realName", u.realName, "deptId", u.deptId,
                            "deptName", store.depts.get(u.deptId)));
                }
            }
            return out;
        });
        post("/blade-resource/oss/endpoint/put-file-attach-more", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (Upload f : r.files) {
                if (f.fileName != null) out.add(store.attachJson(store.addFile(f.fileName, f.contentType, f.bytes)));
            }
            if (out.isEmpty()) throw new Refusal("请选择上传的文件");
            return out;
        });
        get("/hidden-perils/app/detail", r -> {
            Store.Attach a = store.files.get(store.appFileId);
            return obj("version", store.appVersion, "link", store.link(a));
        });
    }

    /** The token reply is the object itself (no envelope); a refusal is the usual 400. */
    private Object token(Req r) {
        if (!Store.TENANT.equals(r.p("tenantId"))) throw new Refusal("租户信息错误");
        if (!"password".equals(r.p("grant_type"))) throw new Refusal("不支持的授权类型");
        Store.User u = store.byAccount(r.p("username"));
        if (u == null || !u.password.equalsIgnoreCase(String.valueOf(r.p("password")))) {
            throw new Refusal("用户名或密码不正确");
        }
        String token = store.newToken(u);
        return new Raw(obj("access_token", token, "token_type", "bearer", "user_id", u.id, "dept_id", u.deptId,
                "user_name", u.realName, "nick_name", u.nickName, "role_name", u.roleName, "avatar", u.avatar));
    }

    /** A reply sent as it is, without the envelope. */
    private record Raw(Object body) {}

    private void serve(HttpExchange ex) throws IOException {
        int status;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
                Store.Attach a;
                synchronized (store) { a = store.files.get(path.substring(7)); }
                if (a == null) {
                    status = 404;
                    out = envelope(404, false, null, "文件不存在");
                } else {
                    status = 200;
                    type = a.contentType;
                    out = a.bytes;
                }
            } else {
                Route route = routes.get(path);
                if (route == null) {
                    status = 404;
                    out = envelope(404, false, null, "接口不存在: " + path);
                } else if (!route.method.equals(ex.getRequestMethod())) {
                    status = 405;
                    out = envelope(405, false, null, "请求方式不支持: " + ex.getRequestMethod());
                } else {
                    Req req = parse(ex);
                    synchronized (store) {
                        req.token = Store.tokenOf(ex.getRequestHeaders().getFirst("Blade-Auth"));
                        req.user = req.token == null ? null : store.users.get(store.tokens.get(req.token));
                        if (route.auth && req.user == null) {
                            status = 401;
                            out = envelope(401, false, null, "请求未授权");
                        } else {
                            Object data = route.handler.handle(req);
                            status = 200;
                            out = data instanceof Raw raw ? JSON.toJSONBytes(raw.body)
                                    : envelope(200, true, data, "操作成功");
                        }
                    }
                }
            }
        } catch (Refusal e) {
            status = 400;
            out = envelope(400, false, null, e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = envelope(500, false, null, "服务器错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] envelope(int code, boolean success, Object data, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("success", success);
        if (data != null) o.put("data", data);
        o.put("msg", msg);
        return JSON.toJSONBytes(o);
    }

    /** Query string, then a url-encoded, multipart or JSON body. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.form);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length == 0) return r;
        if (ct.startsWith("application/json")) {
            try {
                r.json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Refusal("请求体不是有效的JSON");
            }
        } else if (ct.startsWith("multipart/form-data")) {
            String ctRaw = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = ctRaw.substring(ctRaw.toLowerCase(Locale.ROOT).indexOf("boundary=") + 9)
                    .split(";")[0].replace("\"", "").trim();
            parseMultipart(body, boundary, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body at "--boundary"; each part is headers, a blank line, then its bytes. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + blank.length, to = next - 2; // the part ends with CRLF before the delimiter
            Upload u = new Upload();
            u.bytes = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
            u.contentType = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    u.name = headerParam(line, "name");
                    u.fileName = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    u.contentType = line.substring(13).trim();
                }
            }
            if (u.fileName != null) r.files.add(u);
            else if (u.name != null) r.form.put(u.name, new String(u.bytes, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** An ordered JSON object from name/value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** One page of rows: {records, total, current, size, pages}; current and size count from 1. */
    static JSONObject page(List<?> rows, Req r) {
        int size = Math.max(1, r.num("size", 10)), current = Math.max(1, r.num("current", 1));
        int from = Math.min(rows.size(), (current - 1) * size), to = Math.min(rows.size(), from + size);
        return obj("records", new ArrayList<>(rows.subList(from, to)), "total", rows.size(),
                "current", current, "size", size, "pages", (rows.size() + size - 1) / size);
    }
}
