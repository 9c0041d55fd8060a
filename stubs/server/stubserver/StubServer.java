/*
 * Stands in for the outside servers the app talks to, which can't be had: the API server
 * (epg.example), the statistics collector (stats.example), the push SDK's server discovery
 * (xmpp.msgbox.example) and the area lookup (ipservice.example). One HTTP server on port 80
 * answers each by its Host header; the API answers come from data/api.json plus what each
 * device (device.deviceId) has done: likes, follows, reservations, credits.
 */
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    /** AES-256 key (its 32 UTF-8 bytes) of the statistics lines, the same as tv.huan.unity.util.AESUtils.DEFAULT_KEY; System property stats.aes.key overrides it. */
    public static final String DEFAULT_AES_KEY = "tvunity-stats-aes256-key-0123456";
    public static final String XMPP_HOST = "xmpp.msgbox.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] KINDS = {"videos", "topics", "circles", "themes", "subjects", "categories", "webs", "wikis"};

    private static boolean up;

    private final JsonObject db;
    private final Map<String, JsonObject> index = new HashMap<>();
    private final Map<String, String> kindOf = new HashMap<>();
    private final Map<String, DeviceState> devices = new LinkedHashMap<>();
    private final JsonArray events = new JsonArray();
    /** Exposure pings (GET stats.example/access/<name>) in order of arrival. */
    private final JsonArray accessHits = new JsonArray();
    private final Map<String, byte[]> pics = new HashMap<>();

    /** 一台设备在服务端的状态 */
    private static class DeviceState {
        JsonObject info = new JsonObject();
        JsonObject user;
        final Set<String> likes = new HashSet<>();
        final LinkedHashMap<String, Integer> attention = new LinkedHashMap<>();
        final List<JsonObject> programOrders = new ArrayList<>();
        final List<JsonObject> wikiOrders = new ArrayList<>();
        final List<JsonObject> credits = new ArrayList<>();
        /** 已成功应答的请求的 action, 按到达顺序 */
        final List<String> answered = new ArrayList<>();
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    StubServer(File data) throws IOException {
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(data), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (String kind : KINDS) {
            for (Map.Entry<String, JsonElement> e : db.getAsJsonObject(kind).entrySet()) {
                index.put(e.getKey(), e.getValue().getAsJsonObject());
                kindOf.put(e.getKey(), kind);
            }
        }
        // 启动时把每个页面展开一次，数据文件里引用了不存在的 id 会在这里报错
        groups("home", true, null);
        for (String id : db.getAsJsonObject("circles").keySet()) circleInfo(id, null);
        for (String id : db.getAsJsonObject("themes").keySet()) theme(id, null);
        for (String id : db.getAsJsonObject("subjects").keySet()) subject(id, null);
        for (String id : db.getAsJsonObject("categories").keySet()) contents(item("categories", id), null);
        hotTopicsAll(null);
        hotList();
    }

    // ---------------------------------------------------------------- start

    /** Starts the stub once per JVM; a stub already serving the port (started by the README command) is used as is. */
    public static synchronized void ensureStarted() {
        if (up) {
            return;
        }
        int port = Integer.getInteger("stub.port", 80);
        try {
            start(port);
        } catch (BindException e) {
            if (!answers(port)) {
                throw new IllegalStateException("port " + port + " is taken by something that is not the stub server", e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        up = true;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", 80);
        start(port);
        System.out.println("stub server on port " + port + ": epg.example, stats.example, " + XMPP_HOST + ", ipservice.example");
        Thread.currentThread().join();
    }

    private static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer stub = new StubServer(dataFile());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", stub);
        XmppStub.start(http);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, the server's dispatcher thread is a daemon too, so a test JVM can end
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return stub;
    }

    private static File dataFile() {
        String path = System.getProperty("stub.data");
        if (path != null) {
            return new File(path);
        }
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data/api.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server/data/api.json not found above " + System.getProperty("user.dir"));
    }

    /** Whether the stub server (and not something else) answers on the port. */
    private static boolean answers(int port) {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(3000);
            s.getOutputStream().write("GET /userbehavior/events HTTP/1.0\r\nHost: stats.example\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String head = new String(readAll(s.getInputStream()), StandardCharsets.UTF_8);
            return head.startsWith("HTTP/1.1 200") || head.startsWith("HTTP/1.0 200");
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if ("epg.example".equals(host)) {
                epg(ex, post, path, body);
            } else if ("stats.example".equals(host)) {
                stats(ex, post, path, body);
            } else if (XMPP_HOST.equals(host) && post && path.equals("/service/xmpp/getXmppServerInfo")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                if (str(req, "dnum").isEmpty()) {
                    send(ex, 400, "text/plain", "dnum missing");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("host", XMPP_HOST);
                o.addProperty("port", Integer.getInteger("stub.xmpp.port", 5222));
                send(ex, 200, "application/json", o.toString());
            } else if ("ipservice.example".equals(host) && path.equals("/ipservice/jsonService.do")) {
                JsonObject o = new JsonObject();
                JsonArray rs = new JsonArray();
                rs.add(db.get("area"));
                o.add("rs", rs);
                send(ex, 200, "application/json", o.toString());
            } else {
                send(ex, 404, "text/plain", "not found: " + host + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void epg(HttpExchange ex, boolean post, String path, String body) throws IOException {
        if (post && path.equals("/api")) {
            send(ex, 200, "application/json", api(body));
        } else if (path.startsWith("/api/topic/") && kind(path.substring(11)).equals("topics")) {
            JsonObject t = index.get(path.substring(11));
            send(ex, 200, "text/html", html(str(t, "title"), str(t, "date"), str(t, "pic"), t.getAsJsonArray("body")));
        } else if (path.startsWith("/web/") && path.endsWith(".html") && kind(path.substring(5, path.length() - 5)).equals("webs")) {
            JsonObject w = index.get(path.substring(5, path.length() - 5));
            send(ex, 200, "text/html", html(str(w, "title"), "", str(w, "pic"), new JsonArray()));
        } else if (path.startsWith("/api/device/")) {
            DeviceState d;
            synchronized (this) {
                d = devices.get(path.substring(12));
            }
            send(ex, d == null ? 404 : 200, "application/json", new GsonBuilder().setPrettyPrinting().create().toJson(d));
        } else if (path.startsWith("/pic/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.substring(5)));
        } else if (path.startsWith("/apk/")) {
            // The body is 4096 bytes that repeat the text "stub apk <name>", not the ZIP archive
            // an Android package is, so an installer that opens it will reject it. A Range of
            // "bytes=N-" with N from 1 to 4095 gets the tail from N with status 206. Any other
            // Range, or none, gets the whole body with 200.
            byte[] apk = new byte[4096];
            byte[] name = ("stub apk " + path.substring(5) + "\n").getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < apk.length; i++) {
                apk[i] = name[i % name.length];
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from > 0 && from < apk.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
                send(ex, 206, "application/vnd.android.package-archive", java.util.Arrays.copyOfRange(apk, from, apk.length));
            } else {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            }
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    private void stats(HttpExchange ex, boolean post, String path, String body) throws IOException {
        if (post && path.equals("/userbehavior/userbehaviorcollect")) {
            JsonArray got = decryptLines(body);
            if (got == null) {
                send(ex, 400, "text/plain", "undecryptable line");
                return;
            }
            synchronized (this) {
                events.addAll(got);
            }
            send(ex, 200, "text/plain", "200");
        } else if (post && path.equals("/appconfig/generalconfig")) {
            JsonObject o = new JsonObject();
            o.add("report_profile", db.get("stats"));
            send(ex, 200, "application/json", o.toString());
        } else if (path.equals("/userbehavior/events")) {
            synchronized (this) {
                send(ex, 200, "application/json", events.toString());
            }
        } else if (path.startsWith("/access/")) {
            synchronized (this) {
                accessHits.add(path.substring(8));
            }
            send(ex, 200, "text/plain", "ok");
        } else if (path.equals("/access")) {
            synchronized (this) {
                send(ex, 200, "application/json", accessHits.toString());
            }
        } else {
            send(ex, 404, "text/plain", "not found: " + path);
        }
    }

    /**
     * Each event is Base64(AES-256/ECB/PKCS5(json)); a line that does not yet decrypt to a JSON
     * object is joined to the next (a wrapping Base64 encoder splits long records).
     */
    static JsonArray decryptLines(String body) {
        JsonArray out = new JsonArray();
        StringBuilder acc = new StringBuilder();
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = System.getProperty("stats.aes.key", DEFAULT_AES_KEY).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            for (String line : body.split("\r?\n")) {
                acc.append(line.trim());
                if (acc.length() == 0) {
                    continue;
                }
                try {
                    String json = new String(cipher.doFinal(Base64.getMimeDecoder().decode(acc.toString())), StandardCharsets.UTF_8);
                    JsonElement e = JsonParser.parseString(json);
                    if (e.isJsonObject()) {
                        out.add(e);
                        acc.setLength(0);
                    }
                } catch (Exception notYet) {
                    // 不完整，等下一行
                }
            }
        } catch (Exception e) {
            return null;
        }
        return acc.length() == 0 ? out : null;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized byte[] png(String name) throws IOException {
        byte[] bytes = pics.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.75f));
            g.fillRect(0, 0, 160, 90);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            pics.put(name, bytes = out.toByteArray());
        }
        return bytes;
    }

    private static String html(String title, String date, String pic, JsonArray paragraphs) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body style=\"background:#202020;color:#eeeeee\"><h1>")
                .append(esc(title)).append("</h1>");
        if (!date.isEmpty()) {
            sb.append("<p>").append(esc(date)).append("</p>");
        }
        if (!pic.isEmpty()) {
            sb.append("<img src=\"").append(esc(pic)).append("\">");
        }
        for (JsonElement p : paragraphs) {
            sb.append("<p>").append(esc(p.getAsString())).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- API

    synchronized String api(String body) {
        JsonObject out = new JsonObject();
        int code = 0;
        String info = "ok";
        try {
            JsonObject req;
            try {
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(4, "请求格式错误");
            }
            JsonObject p = obj(req, "param");
            String deviceId = str(obj(req, "device"), "deviceId");
            DeviceState d = deviceId.isEmpty() ? null : device(deviceId);
            answer(str(req, "action"), p, d, deviceId, req, out);
            if (d != null) d.answered.add(str(req, "action"));
        } catch (ApiError e) {
            out = new JsonObject();
            code = e.code;
            info = e.getMessage();
        }
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("info", info);
        out.add("error", error);
        if (!out.has("defaultIndex")) out.addProperty("defaultIndex", 0);
        if (!out.has("totalCredit")) out.addProperty("totalCredit", 0);
        return out.toString();
    }

    private DeviceState device(String deviceId) {
        DeviceState d = devices.get(deviceId);
        if (d == null) {
            d = new DeviceState();
            for (JsonElement c : db.getAsJsonArray("credits")) {
                JsonObject credit = c.getAsJsonObject().deepCopy();
                credit.addProperty("id", "cr" + d.credits.size());
                credit.addProperty("date", LocalDateTime.now().format(TIME));
                d.credits.add(credit);
            }
            devices.put(deviceId, d);
        }
        return d;
    }

    private void answer(String action, JsonObject p, DeviceState d, String deviceId, JsonObject req, JsonObject out) {
        JsonObject data = new JsonObject();
        JsonArray datas = null;
        switch (action) {
            // ---- 内容
            case "GetHomePage":
                datas = groups("home", num(p, "test") == 1, d);
                break;
            case "GetWholePage":
                datas = page(groups(need(p, "classId"), false, d), p);
                break;
            case "GetHotTopics": {
                JsonArray hots = new JsonArray();
                for (JsonElement h : hotTopicsAll(d).getAsJsonArray("hots")) {
                    int area = num(h.getAsJsonObject(), "area");
                    if (num(p, "area") == 0 || area == 0 || area == num(p, "area")) hots.add(h);
                }
                datas = page(hots, p);
                break;
            }
            case "GetHotTopicsAll":
                data = hotTopicsAll(d);
                break;
            case "GetGroupInfo":
                data = circleSummary(need(p, "groupId"), d);
                break;
            case "GetGroupInfoAll": {
                JsonObject c = circleInfo(need(p, "groupId"), d);
                data = circleSummary(need(p, "groupId"), d);
                for (String k : new String[]{"programs", "topics", "activitys", "images"}) {
                    if (c.has(k)) data.add(k, c.get(k));
                }
                data.add("videos", flatVideos(c));
                break;
            }
            case "GetProgramsByWikiId":
                item("wikis", need(p, "wikiId"));
                data.add("programs", programs(need(p, "wikiId"), d));
                break;
            case "GetTopicsByGroupId":
            case "GetVideosByGroupId":
            case "GetActivesByGroupId": {
                JsonObject c = circleInfo(need(p, "groupId"), d);
                String k = action.equals("GetTopicsByGroupId") ? "topics" : action.equals("GetActivesByGroupId") ? "activitys" : null;
                data.add(k == null ? "videos" : k, k == null ? flatVideos(c) : c.has(k) ? c.get(k) : new JsonArray());
                break;
            }
            case "GetContentsByThemeId":
                data = theme(need(p, "themeId"), d);
                break;
            case "GetTopic":
                item("topics", need(p, "topicId"));
                data = resolve(ref(need(p, "topicId"), 2), d);
                break;
            case "GetNewCircleInfo":
                data = circleInfo(need(p, "circleId"), d);
                break;
            case "GetContentsBySubjectId":
                data = subject(need(p, "subjectId"), d);
                break;
            case "GetAllCategories": {
                JsonArray cats = new JsonArray();
                for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("categories").entrySet()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", e.getKey());
                    c.add("title", e.getValue().getAsJsonObject().get("title"));
                    c.add("type", e.getValue().getAsJsonObject().get("type"));
                    cats.add(c);
                }
                String classId = str(p, "classId");
                data.addProperty("classTitle", classId.isEmpty() ? str(cats.get(0).getAsJsonObject(), "title") : str(item("categories", classId), "title"));
                data.add("categories", page(cats, p));
                break;
            }
            case "GetContentsByCategoryId": {
                JsonObject cat = item("categories", need(p, "classId"));
                JsonArray all = contents(cat, d);
                data.addProperty("id", str(p, "classId"));
                data.add("classTitle", cat.get("title"));
                data.addProperty("total", all.size());
                data.add("contents", page(all, p));
                break;
            }
            case "GetTeleplayInfo":
                data = teleplay(need(p, "wikiId"), Math.max(1, num(p, "page")), num(p, "pageSize"));
                break;
            case "GetRecommend":
                datas = page(recommend(p, d), p);
                break;
            case "GetHotList":
                datas = hotList();
                out.add("defaultIndex", db.getAsJsonObject("hotList").get("defaultIndex"));
                break;
            case "GetWebInfo":
                item("webs", need(p, "contentId"));
                data = resolve(ref(need(p, "contentId"), 4), d);
                break;
            case "GetThirdPartyConfig": {
                JsonElement cfg = db.getAsJsonObject("thirdParty").get(need(p, "source"));
                if (cfg == null) throw new ApiError(1, "未知来源: " + str(p, "source"));
                data = cfg.getAsJsonObject().deepCopy();
                break;
            }
            case "GetMessage":
                data = null;
                for (JsonElement m : db.getAsJsonArray("messages")) {
                    if (str(m.getAsJsonObject(), "id").equals(need(p, "messageId"))) data = m.getAsJsonObject().deepCopy();
                }
                if (data == null) throw new ApiError(1, "消息不存在: " + str(p, "messageId"));
                break;
            case "GetMessages":
                datas = page(db.getAsJsonArray("messages").deepCopy(), p);
                break;
            case "GetHomePageMenus": {
                JsonArray menus = new JsonArray();
                for (JsonElement m : db.getAsJsonArray("menus")) {
                    JsonObject menu = new JsonObject();
                    menu.add("name", m);
                    menus.add(menu);
                }
                data.add("menus", menus);
                break;
            }
            case "GetAppConfig": {
                need(p, "operator");
                JsonObject app = db.getAsJsonObject("app");
                boolean newer = num(app, "versionCode") > num(p, "version");
                data.addProperty("state", newer ? 1 : 0);
                if (newer) {
                    data.add("content", app.get("content"));
                    data.add("apkVerName", app.get("versionName"));
                    data.add("apkDownUrl", app.get("apkDownUrl"));
                }
                data.add("backAdConfig", app.get("backAdConfig"));
                break;
            }
            // ---- 设备、用户
            case "CreateDeviceInfo":
                if (p.size() == 0) throw new ApiError(2, "缺少设备信息");
                me(d).info = p.deepCopy();
                data.addProperty("id", deviceId);
                break;
            case "CreateUser": {
                JsonObject user = obj(req, "user").deepCopy();
                if (!user.has("id")) user.addProperty("id", "u-" + deviceId);
                me(d).user = user;
                data.add("id", user.get("id"));
                break;
            }
            // ---- 点赞、关注
            case "SetHitLike":
            case "CancelHitLike": {
                String id = target(p);
                boolean set = action.startsWith("Set");
                if (set ? !me(d).likes.add(id) : !me(d).likes.remove(id)) {
                    throw new ApiError(1, set ? "已经赞过" : "尚未点赞");
                }
                data.addProperty("likeNum", likeNum(id));
                data.addProperty("hitLike", set);
                break;
            }
            case "SetAttentionByUser":
                if (me(d).attention.containsKey(target(p))) throw new ApiError(1, "已关注");
                d.attention.put(target(p), num(p, "type"));
                data.addProperty("isAttention", 1);
                break;
            case "CancelAttentionByUser":
                // 全部取消时 contentId 是逗号连起的多个 id
                for (String id : need(p, "contentId").split(",")) {
                    JsonObject one = p.deepCopy();
                    one.addProperty("contentId", id);
                    if (me(d).attention.remove(target(one)) == null) throw new ApiError(1, "尚未关注");
                }
                data.addProperty("isAttention", 0);
                break;
            case "GetAttentionByUser": {
                JsonArray list = new JsonArray();
                List<Map.Entry<String, Integer>> all = new ArrayList<>(me(d).attention.entrySet());
                Collections.reverse(all);
                for (Map.Entry<String, Integer> e : all) {
                    list.add(resolve(ref(e.getKey(), e.getValue()), d));
                }
                datas = page(list, p);
                break;
            }
            // ---- 预约
            case "SetOrderProgramByUser": {
                String channel = channel(p);
                String start = need(p, "startTime");
                if (findOrder(me(d).programOrders, "channelCode", channel, "programStartTime", start) != null) {
                    throw new ApiError(1, "已预约");
                }
                JsonObject order = new JsonObject();
                order.addProperty("channelCode", channel);
                order.add("channelName", db.getAsJsonObject("channels").get(channel));
                order.addProperty("programName", need(p, "programName"));
                order.addProperty("programStartTime", start);
                order.addProperty("episode", str(p, "episode"));
                for (JsonElement e : db.getAsJsonArray("schedule")) {
                    JsonObject prog = program(e.getAsJsonObject(), null);
                    if (str(prog, "channelCode").equals(channel) && str(prog, "programStartTime").equals(start)) {
                        order.add("wikiId", prog.get("wikiId"));
                        order.add("wikiTitle", item("wikis", str(prog, "wikiId")).get("title"));
                        order.add("pic", prog.get("wikiCover"));
                    }
                }
                d.programOrders.add(order);
                data = order.deepCopy();
                break;
            }
            case "CancelOrderProgramByUser":
                if (!me(d).programOrders.remove(findOrder(d.programOrders, "channelCode", need(p, "channelCode"), "programStartTime", need(p, "startTime")))) {
                    throw new ApiError(1, "预约不存在");
                }
                break;
            case "CancelOrderProgramsByUser":
                me(d).programOrders.clear();
                break;
            case "GetOrderProgramsByUser": {
                List<JsonObject> sorted = new ArrayList<>(me(d).programOrders);
                sorted.sort((a, b) -> str(a, "programStartTime").compareTo(str(b, "programStartTime")));
                JsonArray list = new JsonArray();
                for (JsonObject o : sorted) list.add(o.deepCopy());
                datas = page(list, p);
                break;
            }
            case "SetOrderWikiByUser": {
                String channel = channel(p);
                JsonObject wiki = item("wikis", need(p, "wikiId"));
                if (findOrder(me(d).wikiOrders, "channelCode", channel, "wikiId", str(p, "wikiId")) != null) {
                    throw new ApiError(1, "已预约");
                }
                JsonObject order = new JsonObject();
                order.addProperty("channelCode", channel);
                order.add("channelName", db.getAsJsonObject("channels").get(channel));
                order.addProperty("wikiId", str(p, "wikiId"));
                order.add("wikiTitle", wiki.get("title"));
                order.add("pic", wiki.get("pic"));
                d.wikiOrders.add(order);
                data = order.deepCopy();
                break;
            }
            case "CancelOrderWikiByUser":
                if (!me(d).wikiOrders.remove(findOrder(d.wikiOrders, "channelCode", need(p, "channelCode"), "wikiId", need(p, "wikiId")))) {
                    throw new ApiError(1, "预约不存在");
                }
                break;
            case "GetOrderWikisByUser": {
                JsonArray list = new JsonArray();
                for (JsonObject o : me(d).wikiOrders) list.add(o.deepCopy());
                datas = page(list, p);
                break;
            }
            case "CancelOrderByUser":
                me(d).programOrders.clear();
                d.wikiOrders.clear();
                break;
            // ---- 积分
            case "GetCreditByUser": {
                JsonArray list = new JsonArray();
                int total = 0;
                for (int i = me(d).credits.size() - 1; i >= 0; i--) {
                    list.add(d.credits.get(i).deepCopy());
                    total += num(d.credits.get(i), "credit");
                }
                datas = page(list, p);
                out.addProperty("totalCredit", total);
                break;
            }
            case "SetCreditByUser": {
                JsonObject credit = new JsonObject();
                credit.addProperty("id", "cr" + me(d).credits.size());
                credit.addProperty("title", need(p, "title"));
                credit.addProperty("credit", num(p, "credit"));
                credit.addProperty("source", str(p, "source"));
                credit.addProperty("date", LocalDateTime.now().format(TIME));
                d.credits.add(credit);
                data = credit.deepCopy();
                break;
            }
            default:
                throw new ApiError(3, "未知接口: " + action);
        }
        if (data != null && datas == null) out.add("data", data);
        // an empty list leaves "datas" out: the screens read a missing one as "no data"
        if (datas != null && datas.size() > 0) out.add("datas", datas);
    }

    // ---------------------------------------------------------------- content

    private JsonArray groups(String pageId, boolean test, DeviceState d) {
        JsonElement groups = db.getAsJsonObject("pages").get(pageId);
        if (groups == null) throw new ApiError(1, "页面不存在: " + pageId);
        JsonArray out = new JsonArray();
        for (JsonElement g : groups.getAsJsonArray()) {
            JsonObject group = g.getAsJsonObject();
            if (group.has("test") && group.get("test").getAsBoolean() && !test) continue;
            JsonObject o = new JsonObject();
            o.add("title", group.get("title"));
            JsonArray layout = new JsonArray();
            for (JsonElement cell : group.getAsJsonArray("layout")) {
                JsonObject c = cell.getAsJsonObject().deepCopy();
                c.add("config", resolve(c.getAsJsonObject("config"), d));
                layout.add(c);
            }
            o.add("layout", layout);
            out.add(o);
        }
        return out;
    }

    /** A reference {type, contentId, ...} filled with the fields of the item it names. */
    private JsonObject resolve(JsonObject ref, DeviceState d) {
        JsonObject o = ref.deepCopy();
        String id = str(ref, "contentId");
        if (id.isEmpty()) return o;
        String kind = kind(id);
        JsonObject it = item(kind, id);
        def(o, "id", it, null, id);
        def(o, "title", it, "title", null);
        def(o, "contentTitle", it, "title", null);
        switch (kind) {
            case "circles":
                def(o, "contentType", it, "kind", null);
                def(o, "cover", it, "cover", null);
                def(o, "pic", it, "cover", null);
                break;
            case "themes":
                def(o, "themeType", it, "themeType", null);
                break;
            case "subjects":
                def(o, "contentType", it, "contentType", null);
                break;
            case "webs":
                def(o, "url", it, "url", null);
                break;
            case "topics":
                def(o, "date", it, "date", null);
                liked(o, id, d);
                break;
            case "videos":
                for (String k : new String[]{"url", "videoTags", "videoPoints", "access", "owner"}) def(o, k, it, k, null);
                def(o, "user", it, "owner", null);
                liked(o, id, d);
                break;
            default:
        }
        def(o, "pic", it, "pic", null);
        return o;
    }

    private static void def(JsonObject o, String key, JsonObject from, String fromKey, String value) {
        if (o.has(key)) return;
        if (value != null) o.addProperty(key, value);
        else if (from.has(fromKey)) o.add(key, from.get(fromKey).deepCopy());
    }

    private void liked(JsonObject o, String id, DeviceState d) {
        boolean liked = d != null && d.likes.contains(id);
        o.addProperty("likeNum", likeNum(id));
        o.addProperty("hitLike", liked);
        o.addProperty("isAttention", liked ? 1 : 0);
    }

    private int likeNum(String id) {
        int n = num(index.get(id), "likeNum");
        for (DeviceState d : devices.values()) {
            if (d.likes.contains(id)) n++;
        }
        return n;
    }

    private static JsonObject ref(String id, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("contentId", id);
        return o;
    }

    private JsonObject circleSummary(String id, DeviceState d) {
        JsonObject c = item("circles", id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", c.get("title"));
        o.add("type", c.get("kind"));
        o.add("contentType", c.get("kind"));
        for (String k : new String[]{"pic", "cover", "circleClassId", "circleClassTitle", "tags", "access"}) {
            if (c.has(k)) o.add(k, c.get(k).deepCopy());
        }
        if (c.has("wikiId")) o.add("contentId", c.get("wikiId"));
        o.addProperty("isAttention", d != null && d.attention.containsKey(id) ? 1 : 0);
        return o;
    }

    private JsonObject circleInfo(String id, DeviceState d) {
        JsonObject c = item("circles", id);
        JsonObject o = circleSummary(id, d);
        if (c.has("videos")) {
            JsonArray videos = new JsonArray();
            for (JsonElement g : c.getAsJsonArray("videos")) {
                JsonObject v = new JsonObject();
                v.add("title", g.getAsJsonObject().get("title"));
                JsonArray list = new JsonArray();
                for (JsonElement vid : g.getAsJsonObject().getAsJsonArray("list")) list.add(resolve(ref(vid.getAsString(), 3), d));
                v.add("list", list);
                videos.add(v);
            }
            o.add("videos", videos);
        }
        if (c.has("topics")) o.add("topics", refs(c.getAsJsonArray("topics"), 2, d));
        if (c.has("like")) o.add("like", refs(c.getAsJsonArray("like"), 1, d));
        if (c.has("images")) o.add("images", c.get("images").deepCopy());
        if (c.has("activitys")) {
            JsonArray acts = new JsonArray();
            for (JsonElement a : c.getAsJsonArray("activitys")) acts.add(resolve(a.getAsJsonObject(), d));
            o.add("activitys", acts);
        }
        String wikiId = str(c, "wikiId");
        if (!wikiId.isEmpty()) {
            JsonArray programs = programs(wikiId, d);
            if (programs.size() > 0) o.add("programs", programs);
            if (item("wikis", wikiId).has("teleplay")) o.add("teleplay", teleplay(wikiId, 1, 0));
            boolean ordered = false;
            for (JsonObject w : d == null ? Collections.<JsonObject>emptyList() : d.wikiOrders) {
                ordered |= str(w, "wikiId").equals(wikiId);
            }
            o.addProperty("wikiIsAttention", ordered ? 1 : 0);
        }
        return o;
    }

    private JsonArray refs(JsonArray ids, int type, DeviceState d) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(resolve(ref(id.getAsString(), type), d));
        return out;
    }

    private static JsonArray flatVideos(JsonObject circle) {
        JsonArray out = new JsonArray();
        if (!circle.has("videos")) return out;
        for (JsonElement g : circle.getAsJsonArray("videos")) {
            for (JsonElement v : g.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject item = v.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("videoId", item.get("id"));
                for (String k : new String[]{"title", "pic", "url"}) o.add(k, item.get(k));
                out.add(o);
            }
        }
        return out;
    }

    private JsonArray programs(String wikiId, DeviceState d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("schedule")) {
            if (str(e.getAsJsonObject(), "wikiId").equals(wikiId)) list.add(program(e.getAsJsonObject(), d));
        }
        list.sort((a, b) -> str(a, "programStartTime").compareTo(str(b, "programStartTime")));
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    /** A schedule entry with its times for this week: day 0 is today. */
    private JsonObject program(JsonObject e, DeviceState d) {
        LocalDateTime start = LocalDate.now().plusDays(num(e, "day")).atTime(LocalTime.parse(str(e, "time")));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"channelCode", "programName", "episode", "wikiId"}) o.add(k, e.get(k));
        o.add("channelName", db.getAsJsonObject("channels").get(str(e, "channelCode")));
        o.add("wikiCover", item("wikis", str(e, "wikiId")).get("pic"));
        o.addProperty("programStartTime", start.format(TIME));
        o.addProperty("programEndTime", start.plusMinutes(num(e, "minutes")).format(TIME));
        boolean ordered = d != null && findOrder(d.programOrders, "channelCode", str(e, "channelCode"), "programStartTime", start.format(TIME)) != null;
        o.addProperty("isAttention", ordered ? 1 : 0);
        return o;
    }

    private JsonObject teleplay(String wikiId, int page, int pageSize) {
        JsonObject wiki = item("wikis", wikiId);
        if (!wiki.has("teleplay")) throw new ApiError(1, "没有剧集: " + wikiId);
        JsonObject t = wiki.getAsJsonObject("teleplay");
        JsonArray eps = new JsonArray();
        for (int i = 1; i <= num(t, "episodes"); i++) {
            JsonObject ep = new JsonObject();
            ep.addProperty("episode", i);
            ep.addProperty("epsVid", str(t, "vid") + "_" + i);
            eps.add(ep);
        }
        JsonObject o = new JsonObject();
        o.add("name", wiki.get("title"));
        o.add("ctg", t.get("ctg"));
        o.add("vid", t.get("vid"));
        o.addProperty("total", eps.size());
        o.addProperty("page", page);
        o.addProperty("pageSize", pageSize);
        o.add("epInfo", page(eps, page, pageSize));
        return o;
    }

    private JsonObject theme(String id, DeviceState d) {
        JsonObject t = item("themes", id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("type", t.get("themeType"));
        for (String k : new String[]{"themeType", "title", "pic", "picBg"}) o.add(k, t.get(k));
        o.add("contents", contents(t, d));
        return o;
    }

    private JsonObject subject(String id, DeviceState d) {
        JsonObject s = item("subjects", id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("type", s.get("contentType"));
        for (String k : new String[]{"contentType", "title", "pic", "picBg"}) o.add(k, s.get(k));
        o.add("access", s.has("access") ? s.get("access") : new JsonArray());
        o.add("contents", contents(s, d));
        return o;
    }

    private JsonArray contents(JsonObject holder, DeviceState d) {
        JsonArray out = new JsonArray();
        for (JsonElement c : holder.getAsJsonArray("contents")) out.add(resolve(c.getAsJsonObject(), d));
        return out;
    }

    private JsonObject hotTopicsAll(DeviceState d) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"recommands", "hots"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.getAsJsonObject("hotTopics").getAsJsonArray(k)) list.add(resolve(e.getAsJsonObject(), d));
            o.add(k, list);
        }
        return o;
    }

    private JsonArray hotList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonObject("hotList").getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.add("circle", circleSummary(str(o, "circleId"), null));
            out.add(o);
        }
        return out;
    }

    /** Other videos, those sharing most tags with the given one first; recommendType 1 gives the circles sharing its tags. */
    private JsonArray recommend(JsonObject p, DeviceState d) {
        if (num(p, "type") != 3) throw new ApiError(2, "只支持视频推荐, type: " + num(p, "type"));
        String id = need(p, "contentId");
        Set<String> tags = new HashSet<>();
        for (JsonElement t : tagsOf(item("videos", id))) tags.add(t.getAsString());
        List<JsonObject> found = new ArrayList<>();
        final Map<JsonObject, Integer> score = new HashMap<>();
        boolean circles = num(p, "recommendType") == 1;
        for (String other : db.getAsJsonObject(circles ? "circles" : "videos").keySet()) {
            if (other.equals(id)) continue;
            int shared = 0;
            for (JsonElement t : tagsOf(index.get(other))) shared += tags.contains(t.getAsString()) ? 1 : 0;
            if (shared == 0 && circles) continue;
            JsonObject v = circles ? circleSummary(other, d) : resolve(ref(other, 3), d);
            score.put(v, shared);
            found.add(v);
        }
        found.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray out = new JsonArray();
        for (JsonObject v : found) out.add(v);
        return out;
    }

    private static JsonArray tagsOf(JsonObject video) {
        return video.has("videoTags") ? video.getAsJsonArray("videoTags") : video.has("tags") ? video.getAsJsonArray("tags") : new JsonArray();
    }

    // ---------------------------------------------------------------- helpers

    private String kind(String id) {
        String kind = kindOf.get(id);
        return kind == null ? "" : kind;
    }

    /** The item of that kind, or the error the app shows for an unknown id. */
    private JsonObject item(String kind, String id) {
        JsonObject it = index.get(id);
        if (it == null || !kind.equals(kindOf.get(id))) throw new ApiError(1, "内容不存在: " + id);
        return it;
    }

    /** The content a like or a follow names: type 1 circle, 2 topic, 3 video. */
    private String target(JsonObject p) {
        int type = num(p, "type");
        String kind = type == 1 ? "circles" : type == 2 ? "topics" : type == 3 ? "videos" : null;
        if (kind == null) throw new ApiError(2, "不支持的类型: " + type);
        item(kind, need(p, "contentId"));
        return str(p, "contentId");
    }

    private String channel(JsonObject p) {
        String code = need(p, "channelCode");
        if (!db.getAsJsonObject("channels").has(code)) throw new ApiError(1, "频道不存在: " + code);
        return code;
    }

    private static JsonObject findOrder(List<JsonObject> orders, String k1, String v1, String k2, String v2) {
        for (JsonObject o : orders) {
            if (str(o, k1).equals(v1) && str(o, k2).equals(v2)) return o;
        }
        return null;
    }

    private static DeviceState me(DeviceState d) {
        if (d == null) throw new ApiError(2, "缺少参数: device.deviceId");
        return d;
    }

    private static String need(JsonObject p, String key) {
        String v = str(p, key);
        if (v.isEmpty()) throw new ApiError(2, "缺少参数: " + key);
        return v;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** Page 1 is the first; pageSize 0 (not sent) means all; a page past the end is empty. */
    private static JsonArray page(JsonArray all, JsonObject p) {
        return page(all, Math.max(1, num(p, "page")), num(p, "pageSize"));
    }

    private static JsonArray page(JsonArray all, int page, int size) {
        if (size <= 0) return all;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) out.add(all.get(i));
        return out;
    }
}
