/*
 * Stands in for the push SDK's XMPP server (the host and port the discovery call gives), which can't be had:
 * a plain socket server speaking just what the SDK's Smack 3.2.1 client sends: the stream open (answered
 * as a pre-1.0 server, so no features), legacy non-SASL jabber:iq:auth login (password "111"), whitespace
 * keepalives, the roster get, presence and chat messages, of which it keeps the device report (mType SYS)
 * with its mContent DES-decrypted. A second login of a user ends the first with a conflict, as a server does.
 * HTTP on the stub server (Host xmpp.msgbox.example), for a test or a person:
 *   POST /xmpp/push {"user":"<dnum>","msgType":"THIRD","bcname":"com.lorvirel.epgplus","message":{MessBody}}
 *        sends the user the notification IQ, the message DES-encrypted; 404 when the user is not online
 *   GET  /xmpp/user/<dnum>  {"online":..,"login":"<dnum>|111","logins":n,"available":..,"reports":[...]}
 *   POST /xmpp/drop/<dnum>  closes the user's socket, as a lost network does
 * dnum is the login name before "|".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Runs an XMPP listener beside the stub's HTTP server. start opens the loopback socket and
 * registers the /xmpp/ handler. One daemon thread accepts connections, and another per connection
 * runs serve, which cuts the character stream into stanzas by tag depth and hands each to stanza.
 * The users map is shared by connection threads and HTTP requests and is touched only inside
 * synchronized (users). Session.send is synchronized, so a push from an HTTP thread cannot
 * interleave with a reply on the same socket. Closing a socket ends serve, whose finally marks the
 * user offline unless a newer login has already replaced that session.
 */
public class XmppStub implements HttpHandler {

    /** DES key of the message payloads, the same as tv.huan.msgbox.utils.DesDecodeUtil.DEFAULT_KEY; System property msgbox.des.key overrides it. */
    public static final String DEFAULT_DES_KEY = "msgbox01";
    private static final String DOMAIN = StubServer.XMPP_HOST;
    private static final String PASSWORD = "111";

    private final Map<String, User> users = new HashMap<>();
    private final AtomicInteger pushes = new AtomicInteger();

    /** 服务端记录的一个用户 */
    private static class User {
        String login;
        int logins;
        boolean available;
        Session session;
        final JsonArray reports = new JsonArray();
    }

    /** 一条客户端连接 */
    private class Session {
        final Socket socket;
        final Writer out;
        String dnum;
        String jid;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }
    }

    /** Listens for XMPP clients and answers /xmpp/ on the stub's HTTP server. */
    static void start(HttpServer http) throws IOException {
        int port = Integer.getInteger("stub.xmpp.port", 5222);
        ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            throw new IOException("xmpp port " + port + " is taken", e);
        }
        XmppStub stub = new XmppStub();
        http.createContext("/xmpp/", stub);
        daemon(() -> {
            while (true) {
                Socket s = server.accept();
                daemon(() -> stub.serve(s));
            }
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // 连接断开
            }
        }, "xmpp-stub");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- XMPP

    /** Splits the client's stream into stanzas: text between top-level stanzas is the whitespace keepalive. */
    private void serve(Socket socket) throws Exception {
        Session session = new Session(socket);
        try (Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder stanza = new StringBuilder();
            int depth = 0;
            for (int c; (c = in.read()) != -1; ) {
                if (c != '<') {
                    if (depth > 1) {
                        stanza.append((char) c);
                    }
                    continue;
                }
                StringBuilder tag = new StringBuilder("<");
                while ((c = in.read()) != -1 && c != '>') {
                    tag.append((char) c);
                }
                String t = tag.append('>').toString();
                if (t.startsWith("<?")) {
                    continue;
                }
                if (depth == 0) {
                    // 流的开头：按 1.0 以前的服务器回答，客户端随即走 jabber:iq:auth 登录
                    session.send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                            + " xmlns:stream='http://etherx.jabber.org/streams' from='" + DOMAIN + "' id='"
                            + UUID.randomUUID().toString().substring(0, 8) + "'>");
                    depth = 1;
                    continue;
                }
                if (t.startsWith("</")) {
                    depth--;
                    if (depth == 0) {
                        session.send("</stream:stream>");
                        break;
                    }
                } else if (!t.endsWith("/>")) {
                    depth++;
                }
                stanza.append(t);
                if (depth == 1) {
                    try {
                        stanza(session, parse(stanza.toString()));
                    } catch (IOException e) {
                        throw e;
                    } catch (Exception e) {
                        System.out.println("xmpp stub: bad stanza " + stanza + ": " + e);
                    }
                    stanza.setLength(0);
                }
            }
        } finally {
            socket.close();
            synchronized (users) {
                if (session.dnum != null && users.get(session.dnum).session == session) {
                    users.get(session.dnum).session = null;
                    users.get(session.dnum).available = false;
                }
            }
        }
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    private void stanza(Session session, Element e) throws Exception {
        String id = e.getAttribute("id");
        Element query = child(e, "query");
        String ns = query == null ? "" : query.getAttribute("xmlns");
        if (e.getTagName().equals("iq") && ns.equals("jabber:iq:auth")) {
            if (e.getAttribute("type").equals("get")) {
                session.send("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:auth'><username>"
                        + esc(text(query, "username")) + "</username><password/><resource/></query></iq>");
            } else if (PASSWORD.equals(text(query, "password"))) {
                login(session, text(query, "username"), text(query, "resource"));
                session.send("<iq type='result' id='" + esc(id) + "' to='" + esc(session.jid) + "'/>");
            } else {
                session.send("<iq type='error' id='" + esc(id) + "'><error code='401' type='auth'>"
                        + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        } else if (e.getTagName().equals("iq") && ns.equals("jabber:iq:roster") && e.getAttribute("type").equals("get")) {
            // The roster is always answered empty here, where a real XMPP server returns the
            // user's stored contacts.
            session.send("<iq type='result' id='" + esc(id) + "'><query xmlns='jabber:iq:roster'/></iq>");
        } else if (e.getTagName().equals("presence") && session.dnum != null) {
            synchronized (users) {
                // Presence only sets the available flag, unlike a real server, which would also
                // broadcast it to the user's contacts.
                users.get(session.dnum).available = !e.getAttribute("type").equals("unavailable");
            }
        } else if (e.getTagName().equals("message") && text(e, "body").startsWith("{")) {
            JsonObject body = JsonParser.parseString(text(e, "body")).getAsJsonObject();
            if ("SYS".equals(str(body, "mType"))) {
                body.add("mContent", JsonParser.parseString(decrypt(str(body, "mContent"))));
                synchronized (users) {
                    user(str(body, "fDnum")).reports.add(body);
                }
            }
        }
    }

    private void login(Session session, String username, String resource) throws IOException {
        session.dnum = username.split("\\|")[0];
        session.jid = username + "@" + DOMAIN + "/" + resource;
        Session old;
        synchronized (users) {
            User u = user(session.dnum);
            old = u.session;
            u.session = session;
            u.login = username;
            u.logins++;
        }
        if (old != null) {
            try {
                old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            } catch (IOException e) {
                // 旧连接已断
            }
            old.socket.close();
        }
    }

    private User user(String dnum) {
        return users.computeIfAbsent(dnum, k -> new User());
    }

    private static Element child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? "" : c.getTextContent();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---------------------------------------------------------------- DES

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(System.getProperty("msgbox.des.key", DEFAULT_DES_KEY).getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = host.equals(DOMAIN) ? ex.getRequestURI().getPath() : "";
            boolean post = "POST".equals(ex.getRequestMethod());
            String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (post && path.equals("/xmpp/push")) {
                push(ex, JsonParser.parseString(body).getAsJsonObject());
            } else if (!post && path.startsWith("/xmpp/user/")) {
                JsonObject o = new JsonObject();
                synchronized (users) {
                    User u = user(path.substring(11));
                    o.addProperty("online", u.session != null);
                    o.addProperty("login", u.login);
                    o.addProperty("logins", u.logins);
                    o.addProperty("available", u.available);
                    o.add("reports", u.reports);
                    send(ex, 200, o.toString());
                }
            } else if (post && path.startsWith("/xmpp/drop/")) {
                Session s;
                synchronized (users) {
                    s = user(path.substring(11)).session;
                }
                if (s == null) {
                    send(ex, 404, "{\"error\":\"not online\"}");
                } else {
                    s.socket.close();
                    send(ex, 200, "{\"dropped\":true}");
                }
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", String.valueOf(e));
            send(ex, 500, o.toString());
        } finally {
            ex.close();
        }
    }

    /** Sends the notification IQ the SDK's NotificationIQProvider reads. */
    private void push(HttpExchange ex, JsonObject req) throws Exception {
        Session s;
        synchronized (users) {
            s = user(str(req, "user")).session;
        }
        if (s == null) {
            send(ex, 404, "{\"error\":\"not online\"}");
            return;
        }
        int n = pushes.incrementAndGet();
        s.send("<iq type='set' id='push" + n + "' from='" + DOMAIN + "' to='" + esc(s.jid) + "'>"
                + "<notification xmlns='androidpn:iq:notification'>"
                + "<id>" + n + "</id>"
                + "<msgType>" + esc(str(req, "msgType")) + "</msgType>"
                + "<content>" + encrypt(str(req, "message")) + "</content>"
                + "<toUser>" + esc(s.dnum) + "</toUser>"
                + "<fromUser>admin</fromUser>"
                + "<bcname>" + esc(str(req, "bcname")) + "</bcname>"
                + "</notification></iq>");
        send(ex, 200, "{\"sent\":" + n + "}");
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        StubServer.send(ex, status, "application/json", json);
    }
}
