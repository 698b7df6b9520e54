// Stand-in for the ELight back-end server, which cannot be had: a small HTTP/JSON server on the
// JDK's com.sun.net.httpserver that answers every endpoint the app calls
// (Config.protocol://server:port/ELightClient/<Name> and GET /getfile?fileId=<id>) from the seed
// file <dataDir>/seed.json, with the served files in <dataDir>/files/<id> (a folder is served as a
// zip of itself: the mini-program package). All state lives in memory; nothing is written back.
// Replies: {"code":"200",...} success, "A01" wrong account or password, "A02" no valid session
// (the app goes back to its login screen), "A03" unknown item or bad request.
// The paths the first commit's code never names (login, logout, login report, app entry names,
// banner, installed-app update badges) are chosen here: Login, Logout, ReportLoginInfo,
// GetAppEntry, GetBannerList, CheckAppListUpdate (request bodies at their handlers below).
// "${server}" in the seed is replaced by http://127.0.0.1:<port>.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every call from one in-memory JSON tree. The constructor loads the seed, fills in file
 * sizes from files/ and registers the handlers. dispatch then merges the JSON body and the query
 * into a Req and answers /getfile directly; any other path is routed to the handler named after
 * /ELightClient/. Handlers run one at a time under the lock on this instance and change the seed
 * objects in place, so the test accessors see live counters and statuses. A handler registered as
 * open runs without a session; the others answer A02 when the JSESSIONID cookie maps to no user.
 */
public class ELightServer {

    /** One call: merged JSON body and query parameters, the session's TUI_ID (or null), the raw body. */
    static class Req {
        JSONObject p = new JSONObject();
        String sid, user, contentType, newSid;
        byte[] body;
    }

    interface Handler { JSONObject handle(Req r) throws Exception; }

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService pool;
    private JSONObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final JSONArray readReceipts = new JSONArray(), downloadReports = new JSONArray(),
            installReports = new JSONArray(), loginReports = new JSONArray(), crashReports = new JSONArray();

    private ELightServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "elight-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        String seed = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        data = JSON.parseObject(seed.replace("${server}", "http://127.0.0.1:" + http.getAddress().getPort()));
        for (JSONObject app : list("apps")) {
            byte[] f = fileBytes(app.getString("FILE_ID"));
            if (f != null) app.put("TAI_FILE_SIZE", (long) f.length);
        }
        byte[] f = fileBytes(data.getJSONObject("client").getString("FILE_ID"));
        if (f != null) data.getJSONObject("client").put("TEI_FILE_SIZE", String.valueOf(f.length));
        routes();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed and files of dataDir. */
    public static ELightServer start(int port, File dataDir) throws IOException {
        ELightServer s = new ELightServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("elight.server.port", "8080"));
        File dir = new File(System.getProperty("elight.server.data", "stubs/server"));
        ELightServer s = start(port, dir);
        System.out.println("ELight stand-in server on http://127.0.0.1:" + s.port() + " (data " + dir.getAbsolutePath() + ")");
    }

    // ---- state for tests (live objects) ----
    public JSONObject data() { return data; }
    public int readTimes(String tadId) { return find("articles", "TAD_ID", tadId).getIntValue("TAD_READ_TIMES"); }
    public String todoStatus(String ttiId) { return find("todos", "TTI_ID", ttiId).getString("TTI_STATUS"); }
    public JSONArray readReceipts() { return readReceipts; }
    public JSONArray downloadReports() { return downloadReports; }
    public JSONArray installReports() { return installReports; }
    public JSONArray loginReports() { return loginReports; }
    public JSONArray crashReports() { return crashReports; }
    /** Ends every session, so the next call answers A02. */
    public void clearSessions() { sessions.clear(); }

    // ---- endpoints ----
    private void on(String name, boolean noSession, Handler h) { handlers.put(name, h); open.put(name, noSession); }

    private void routes() {
        // {LOGIN_ID, PASSWORD, TEI_VERSION?}: sets the JSESSIONID cookie.
        on("Login", true, r -> {
            JSONObject u = find("users", "LOGIN_ID", r.p.getString("LOGIN_ID"));
            if (u == null || !u.getString("PASSWORD").equals(r.p.getString("PASSWORD"))) return fail("A01", "用户名或密码错误");
            r.newSid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(r.newSid, u.getString("TUI_ID"));
            JSONObject o = ok();
            for (String k : new String[]{"TUI_ID", "TUI_NAME", "TUI_SEX", "TDI_ID"}) o.put(k, u.getString(k));
            o.put("TDI_NAME", deptName(u.getString("TDI_ID")));
            o.put("auth", r.newSid);
            o.put("CopyRight", data.getString("copyright"));
            o.put("adInfo", data.getJSONObject("adInfo"));
            o.put("versionInfo", versionInfo(r.p.getString("TEI_VERSION")));
            return o;
        });
        on("Logout", false, r -> { sessions.remove(r.sid); return ok(); });
        // {DEVICE_DSN, DEVICE_SYSTEM, DEVICE_SYSTEM_VERSION, DEVICE_MODEL, DEVICE_TYPE, PUSH_DEVICE_ID}
        on("ReportLoginInfo", false, r -> { loginReports.add(record(r)); return ok(); });
        // {TAI_IDS:"id,id"} -> list[{TAI_ID, TAI_ENTRY_NAME}]; no session (sent while the login is under way).
        on("GetAppEntry", true, r -> {
            JSONArray l = new JSONArray();
            for (String id : split(r.p.getString("TAI_IDS"))) {
                JSONObject a = find("apps", "TAI_ID", id);
                if (a != null) l.add(new JSONObject().fluentPut("TAI_ID", id).fluentPut("TAI_ENTRY_NAME", a.getString("TAI_ENTRY_NAME")));
            }
            return ok().fluentPut("list", l);
        });
        on("GetLastAdvertInfo", true, r -> ok().fluentPut("ANDROID_PHONE_IMG", data.getJSONObject("advert").getString("ANDROID_PHONE_IMG")));
        on("CheckELightVersionUpdate", false, r -> {
            JSONObject o = ok();
            o.putAll(versionInfo(r.p.getString("TEI_VERSION")));
            return o;
        });
        on("ReportAppCrash", false, r -> {
            byte[] file = filePart(r.body, r.contentType);
            if (file == null) return fail("A03", "未收到文件");
            crashReports.add(record(r).fluentPut("SIZE", file.length).fluentPut("DATA", file));
            return ok();
        });
        // {TIMESTAMP (0 = newest), pageSize}: the articles older than TIMESTAMP, newest first.
        on("GetPushedArticleList", false, r -> {
            long ts = r.p.getLongValue("TIMESTAMP");
            int size = r.p.containsKey("pageSize") ? r.p.getIntValue("pageSize") : 6;
            List<JSONObject> l = list("articles").stream().filter(a -> ts == 0 || a.getLongValue("PUBLISH_TIME") < ts)
                    .sorted(newest("PUBLISH_TIME")).map(ELightServer::copy).collect(Collectors.toList());
            return ok().fluentPut("list", page(l, 1, size));
        });
        on("UpdateArticleReadTimes", false, r -> {
            JSONObject a = find("articles", "TAD_ID", r.p.getString("TAD_ID"));
            if (a == null) return fail("A03", "资讯不存在");
            a.put("TAD_READ_TIMES", a.getIntValue("TAD_READ_TIMES") + 1);
            JSONObject o = ok();
            o.putAll(a);
            return o;
        });
        // {TIMESTAMP}: the user's pending to-dos created before TIMESTAMP, 10 a page.
        on("GetELightClienTodoList", false, r -> {
            long ts = r.p.getLongValue("TIMESTAMP");
            List<JSONObject> l = list("todos").stream().filter(t -> r.user.equals(t.getString("TUI_ID")) && "0".equals(t.getString("TTI_STATUS"))
                    && (ts == 0 || t.getLongValue("CREATE_TIME") < ts)).sorted(newest("CREATE_TIME")).map(t -> {
                JSONObject o = copy(t), a = find("apps", "TAI_ID", t.getString("TAI_ID"));
                if (a != null) o.fluentPut("TAI_NAME", a.getString("TAI_NAME")).put("ICON_FILE_ID", a.getString("ICON_FILE_ID"));
                return o;
            }).collect(Collectors.toList());
            return ok().fluentPut("list", page(l, 1, 10));
        });
        // {TTI_ID}: the to-do is ignored (TTI_STATUS "2") and leaves the list.
        on("UpdateTodoListStatus", false, r -> {
            JSONObject t = find("todos", "TTI_ID", r.p.getString("TTI_ID"));
            if (t == null || !r.user.equals(t.getString("TUI_ID"))) return fail("A03", "待办不存在");
            t.put("TTI_STATUS", "2");
            return ok();
        });
        // {BEGIN_TIME}: the user's messages newer than BEGIN_TIME, newest first; read state from the receipts.
        on("GetELightClientMsgList", false, r -> {
            long begin = r.p.getLongValue("BEGIN_TIME");
            List<JSONObject> l = list("messages").stream().filter(m -> r.user.equals(m.getString("TUI_ID")) && m.getLongValue("timestamp") > begin)
                    .sorted(newest("timestamp")).map(m -> {
                JSONObject o = copy(m), rc = receipt(r.user, m.getString("id"));
                o.remove("TUI_ID");
                o.fluentPut("status", rc == null ? 0 : 1).fluentPut("replay_status", rc == null ? 0 : 1)
                        .put("replay_time", rc == null ? 0L : rc.getLongValue("TIME"));
                return o;
            }).collect(Collectors.toList());
            return ok().fluentPut("list", new JSONArray().fluentAddAll(l));
        });
        // {TMI_IDS:"id,id"}: one read receipt per user and message.
        on("ReportClientMsgViewLog", false, r -> {
            for (String id : split(r.p.getString("TMI_IDS")))
                if (receipt(r.user, id) == null) readReceipts.add(new JSONObject().fluentPut("TUI_ID", r.user).fluentPut("TMI_ID", id).fluentPut("TIME", System.currentTimeMillis()));
            return ok();
        });
        on("GetDeptRootList", false, r -> {
            JSONObject root = list("depts").stream().filter(d -> isEmpty(d.getString("PARENT_ID"))).findFirst().get();
            JSONArray children = new JSONArray();
            for (JSONObject d : list("depts"))
                if (root.getString("TDI_ID").equals(d.getString("PARENT_ID"))) children.add(new JSONObject().fluentPut("id", d.getString("TDI_ID")).fluentPut("title", d.getString("TDI_NAME")));
            return ok().fluentPut("list", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", root.getString("TDI_ID"))
                    .fluentPut("title", root.getString("TDI_NAME")).fluentPut("children", children)));
        });
        // {TDI_ID}: sub-departments (DATA_TYPE "1"), then people (DATA_TYPE "0").
        on("GetDeptUsersAndDepts", false, r -> {
            String id = r.p.getString("TDI_ID");
            JSONArray l = new JSONArray();
            for (JSONObject d : list("depts"))
                if (Objects.equals(id, d.getString("PARENT_ID"))) l.add(node(d.getString("TDI_ID"), d.getString("TDI_NAME"), "1"));
            for (JSONObject u : list("users"))
                if (Objects.equals(id, u.getString("TDI_ID"))) l.add(node(u.getString("TUI_ID"), u.getString("TUI_NAME"), "0"));
            return ok().fluentPut("list", l);
        });
        // {currentPage, SEARCH_TEXT, SEARCH_TYPE}: "1" = the person with TUI_ID SEARCH_TEXT, "2" = name, phone or mail containing it; 10 a page.
        on("QueryUserInfo", false, r -> {
            String text = r.p.getString("SEARCH_TEXT") == null ? "" : r.p.getString("SEARCH_TEXT").toLowerCase();
            boolean byId = "1".equals(r.p.getString("SEARCH_TYPE"));
            List<JSONObject> l = list("users").stream().filter(u -> byId ? text.equals(u.getString("TUI_ID").toLowerCase())
                    : (u.getString("TUI_NAME") + "\n" + u.getString("TUI_TEL") + "\n" + u.getString("TUI_MAIL")).toLowerCase().contains(text)).map(u -> {
                JSONObject o = new JSONObject();
                for (String k : new String[]{"TUI_ID", "TUI_NAME", "TUI_MAIL", "TUI_TEL", "TUI_SEX", "TDI_ID"}) o.put(k, u.getString(k));
                return o.fluentPut("DEPT_NAME", deptName(u.getString("TDI_ID")));
            }).collect(Collectors.toList());
            return ok().fluentPut("list", page(l, r.p.getIntValue("currentPage"), 10));
        });
        // {currentPage, pageSize, keyword, OS_TYPE}: the store, name or remark containing keyword.
        on("Discovery", false, r -> {
            String kw = r.p.getString("keyword") == null ? "" : r.p.getString("keyword").toLowerCase();
            int size = r.p.containsKey("pageSize") ? r.p.getIntValue("pageSize") : 20;
            List<JSONObject> l = list("apps").stream().filter(a -> (a.getString("TAI_NAME") + "\n" + a.getString("TAI_REMARK")).toLowerCase().contains(kw))
                    .map(ELightServer::copy).collect(Collectors.toList());
            return ok().fluentPut("list", page(l, r.p.getIntValue("currentPage"), size));
        });
        // {TAI_ID, TAI_VERSION}: the store record at top level plus NEED_UPDATE.
        on("CheckAppUpdate", false, r -> {
            JSONObject a = find("apps", "TAI_ID", r.p.getString("TAI_ID"));
            if (a == null) return fail("A03", "应用不存在");
            JSONObject o = ok();
            o.putAll(a);
            return o.fluentPut("NEED_UPDATE", cmpVer(a.getString("TAI_VERSION"), r.p.getString("TAI_VERSION")) > 0 ? "1" : "0");
        });
        // The app sends the two reports without its session cookie.
        on("ReportDownloadApp", true, r -> { downloadReports.add(record(r)); return ok(); });
        on("ReportInstalledApp", true, r -> {
            JSONObject a = find("apps", "TAI_ID", r.p.getString("TAI_ID"));
            if (a == null) return fail("A03", "应用不存在");
            a.put("INSTALL_TIMES", a.getIntValue("INSTALL_TIMES") + 1);
            installReports.add(record(r));
            return ok();
        });
        on("GetBannerList", false, r -> ok().fluentPut("list", data.getJSONArray("banners")));
        // {list:[{TAI_ID, TAI_VERSION}]} (or the local rows {id, version}) -> the store records with a newer version.
        on("CheckAppListUpdate", false, r -> {
            JSONArray l = new JSONArray();
            JSONArray mine = r.p.getJSONArray("list");
            for (int i = 0; mine != null && i < mine.size(); i++) {
                JSONObject m = mine.getJSONObject(i);
                JSONObject a = find("apps", "TAI_ID", m.containsKey("TAI_ID") ? m.getString("TAI_ID") : m.getString("id"));
                if (a != null && cmpVer(a.getString("TAI_VERSION"), m.containsKey("TAI_ID") ? m.getString("TAI_VERSION") : m.getString("version")) > 0) l.add(copy(a));
            }
            return ok().fluentPut("list", l);
        });
    }

    // ---- dispatch ----
    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.body = ex.getRequestBody().readAllBytes();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (r.body.length > 0 && (r.contentType == null || !r.contentType.startsWith("multipart"))) {
                JSONObject b = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
                if (b != null) r.p.putAll(b);
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String path = ex.getRequestURI().getPath();
            if (path.equals("/getfile")) {
                byte[] f;
                synchronized (this) { f = fileBytes(r.p.getString("fileId")); } // one request at a time, as the endpoints
                if (f == null) { send(ex, 404, "text/plain", new byte[0]); return; }
                String type = URLConnection.guessContentTypeFromName(r.p.getString("fileId"));
                // "Range: bytes=<from>-" (a download resumed) gets the rest of the file.
                String range = ex.getRequestHeaders().getFirst("Range");
                // Only the open-ended form bytes=N- is honoured. Any other Range value, a start of
                // 0, or a start at or past the end falls through to a full 200 reply, which HTTP
                // allows a server to send instead of a partial one.
                int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
                if (from > 0 && from < f.length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length - 1) + "/" + f.length);
                    send(ex, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(f, from, f.length));
                    return;
                }
                send(ex, 200, type == null ? "application/octet-stream" : type, f);
                return;
            }
            String name = path.startsWith("/ELightClient/") ? path.substring("/ELightClient/".length()) : "";
            Handler h = handlers.get(name);
            if (h == null) { send(ex, 404, "application/json;charset=utf-8", fail("404", "no such endpoint").toJSONString().getBytes(StandardCharsets.UTF_8)); return; }
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
                for (String part : c.split(";")) if (part.trim().startsWith("JSESSIONID=")) r.sid = part.trim().substring(11);
            r.user = r.sid == null ? null : sessions.get(r.sid);
            JSONObject reply;
            synchronized (this) {
                // open.get(name) cannot be null here, because on() fills handlers and open
                // together, so every name found in handlers also has an entry in open.
                reply = r.user == null && !open.get(name) ? fail("A02", "登录已过期，请重新登录") : h.handle(r);
            }
            if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSid + "; Path=/; HttpOnly");
            send(ex, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=utf-8", fail("500", String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException gone) {
                // the client closed the connection (or the server is stopping): nobody to answer
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Under the HttpExchange contract, -1 means no response body, so an empty reply such as
        // the 404 from /getfile goes out with no content.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---- helpers ----
    /** The bytes of files/<id>; a folder comes as a zip holding that folder. Null when missing. */
    private byte[] fileBytes(String id) throws IOException {
        // The pattern allows no path separator, and the first character must be a word character,
        // so an id cannot name a path outside files/.
        if (isEmpty(id) || !id.matches("[\\w][\\w.-]*")) return null;
        File f = new File(dataDir, "files/" + id);
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        if (!f.isDirectory()) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            Path base = f.getParentFile().toPath();
            for (Path p : Files.walk(f.toPath()).sorted().collect(Collectors.toList())) {
                String entry = base.relativize(p).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? entry + "/" : entry));
                if (Files.isRegularFile(p)) zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return null;
        // The searched boundary includes the leading CRLF and dashes, so the CRLF that ends the
        // part is left out of the returned bytes. ISO-8859-1 maps each byte to one char, so the
        // string indices used below are also byte offsets into body.
        String boundary = "\r\n--" + contentType.substring(b + 9).replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int part = s.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : s.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : s.indexOf(boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private JSONObject versionInfo(String clientVersion) {
        JSONObject o = copy(data.getJSONObject("client"));
        return o.fluentPut("NEED_UPDATE", !isEmpty(clientVersion) && cmpVer(o.getString("TEI_VERSION"), clientVersion) > 0 ? "1" : "0");
    }

    private JSONObject record(Req r) {
        JSONObject o = copy(r.p);
        return o.fluentPut("TUI_ID", r.user).fluentPut("TIME", System.currentTimeMillis());
    }

    private JSONObject receipt(String user, String msgId) {
        for (int i = 0; i < readReceipts.size(); i++) {
            JSONObject o = readReceipts.getJSONObject(i);
            if (user.equals(o.getString("TUI_ID")) && msgId.equals(o.getString("TMI_ID"))) return o;
        }
        return null;
    }

    private String deptName(String id) {
        JSONObject d = find("depts", "TDI_ID", id);
        return d == null ? "" : d.getString("TDI_NAME");
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> list(String key) { return (List<JSONObject>) (List<?>) data.getJSONArray(key); }

    private JSONObject find(String key, String field, String value) {
        return value == null ? null : list(key).stream().filter(o -> value.equals(o.getString(field))).findFirst().orElse(null);
    }

    private static JSONObject node(String id, String name, String type) {
        return new JSONObject().fluentPut("DATA_ID", id).fluentPut("DATA_NAME", name).fluentPut("DATA_TYPE", type);
    }

    private static Comparator<JSONObject> newest(String field) {
        return Comparator.comparingLong((JSONObject o) -> o.getLongValue(field)).reversed();
    }

    private static JSONArray page(List<JSONObject> all, int page, int size) {
        JSONArray out = new JSONArray();
        // Pages start at 1, and a page of 0 or below is treated as page 1. Example: 25 items, page
        // 3, size 10 starts at index 20 and returns items 20 to 24; page 4 starts at 30 and
        // returns an empty array.
        for (int i = Math.max(page - 1, 0) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    /** Dotted version compare: >0 when a is newer than b. */
    static int cmpVer(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static List<String> split(String s) {
        return isEmpty(s) ? new ArrayList<>() : Arrays.stream(s.split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static JSONObject copy(JSONObject o) { return new JSONObject(new LinkedHashMap<>(o)); }

    private static JSONObject ok() { return new JSONObject().fluentPut("code", "200").fluentPut("msg", "成功"); }

    private static JSONObject fail(String code, String msg) { return new JSONObject().fluentPut("code", code).fluentPut("msg", msg); }
}
