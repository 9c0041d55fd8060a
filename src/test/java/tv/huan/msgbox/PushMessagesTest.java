/*
 * Robolectric tests of the whole push path, run against the StubServer, which is started once for
 * the class and driven over its HTTP API. Robolectric only records the services the app starts, so
 * helpers find the last recorded Intent for a service and build that service from it. Tests inject
 * messages either through the server or as broadcasts sent straight to the app's receivers, then
 * check the message DAO, the started services and the window manager. Stored messages are never
 * cleared between tests, so each test looks for its own titles or compares counts. stopPush resets
 * the service, full-screen play, the net manager and the device identity.
 */
package tv.huan.msgbox;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvirel.edu.tvplayer.PlayerSettings;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.XmppStub;
import tv.huan.app.config.AppConfig;
import tv.huan.msgbox.net.HuanNetManager;
import tv.huan.msgbox.utils.ShareUtil;
import tv.huan.msgbox.utils.XmppShareConfig;
import tv.huan.unity.App;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.db.dao.MessageListDAO;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.service.ScheduleService;
import tv.huan.unity.service.WebViewService;
import tv.huan.unity.ui.activity.HomePageTwoActivity;
import tv.huan.unity.ui.activity.UserMessageActivity;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK as the app runs it: it starts with the app, logs in to the XMPP stand-in (Smack on real
 * sockets), and a message the stand-in pushes travels to the inbox and the screen. The host plays Android's
 * part only where Robolectric does not: it creates the services the app starts, and says which app is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * Base of the server's HTTP control API; push, user/<dnum> and drop/<dnum> are appended to it.
     */
    private static final String XMPP = "http://xmpp.msgbox.example/xmpp/";
    /**
     * Serves as the bcname of pushed messages, as a broadcast action the app handles, and as the
     * extra key of one relay.
     */
    private static final String EPG_PLUS = "com.lorvirel.epgplus";
    /**
     * Action of the general broadcast built from a notification IQ.
     */
    private static final String NOTIFICATION = "tv.huan.unity.msgbox.NOTIFICATION_MSG";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startPush or by the IQ test; stopPush destroys it when present.
     */
    private ServiceController<NotificationService> push;
    /**
     * Set by showOverlay so that a test can send the running service another start command.
     */
    private ServiceController<WebViewService> webService;

    @BeforeClass
    public static void startServer() {
        // Started before any test so that discovery and login find the server.
        StubServer.ensureStarted();
        // Cleared before the first test too, so no earlier class leaves a manager holding its own
        // context.
        newNetManager();
    }

    @After
    public void stopPush() {
        if (push != null) {
            // Destroyed so that its service, connection included, does not carry into the next
            // test.
            push.destroy();
        }
        // interactOnlyOnTopAndBackClosesIt turns full-screen play on, and that would block the
        // overlay in any later test.
        PlayerSettings.getInstance(app).setFullVideo(false);
        newNetManager();
        // the app's settings outlive the app in this JVM: the next test is a new device, with a user of its own
        SharedPreferencesUtils.putString("UUID", "");
        SharedPreferencesUtils.putString(AppConfig.DEVICE_ID, "");
    }

    /** The SDK's network manager keeps the context it was first made with for the process; each test is a new app. */
    private static void newNetManager() {
        ReflectionHelpers.setStaticField(HuanNetManager.class, "instance", null);
    }

    /** Discovery, area lookup, then the service the SDK starts logs in as <package without dots><user>|111. */
    @Test
    public void sdkStartsWithTheAppAndLogsIn() throws Exception {
        // startPush returns the login name. For a UUID of u1 it is tvhuanunityu1, and the server
        // records the login as that name plus the suffix checked below.
        String dnum = startPush();
        XmppShareConfig config = ShareUtil.getInstance().getShareConfig(app);
        assertEquals(dnum, config.getUserName());
        assertEquals("xmpp.msgbox.example", config.getHost());
        assertEquals(5222, config.getPort());
        assertEquals("广东-深圳市", config.getDevAddress());
        JsonObject user = user(dnum);
        assertEquals(dnum + "|111", user.get("login").getAsString());
        // online comes from the server's record, so it proves the login reached the server and not
        // only the local config.
        assertTrue(user.get("online").getAsBoolean());
    }

    /** After login the device report goes out as a chat message, and the stand-in holds it decrypted. */
    @Test
    public void deviceReportReachesTheServer() throws Exception {
        final String dnum = startPush();
        // The report is sent some time after login, so the test waits for the server to hold
        // exactly one.
        Pump.until("the device report", () -> user(dnum).getAsJsonArray("reports").size() == 1);
        JsonObject report = user(dnum).getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("SYS", report.get("mType").getAsString());
        JsonObject info = report.getAsJsonObject("mContent");
        assertEquals("devicereport", info.get("action").getAsString());
        assertEquals(dnum, info.get("dnum").getAsString());
        assertEquals(Build.MODEL, info.get("devmodel").getAsString());
        assertEquals("广东-深圳市", info.get("area").getAsString());
        assertEquals("sdk_1.0.6", info.get("version").getAsString());
    }

    /** A pushed THIRD notification for com.lorvirel.epgplus lands in the inbox and the user centre's list. */
    @Test
    public void pushedMessageShowsInTheMessageList() throws Exception {
        String dnum = startPush();
        // Cleared so the later check sees only services started because of this push.
        shadowOf(app).clearStartedServices();
        // The message travels as a THIRD message to EPG_PLUS, the same path a real push takes.
        push(dnum, message("open", "推送消息一号", ""));
        Pump.until("the stored message", () -> titles().contains("推送消息一号"));
        assertNull("an open message is not scheduled", started(ScheduleService.class));

        // Built after the message is stored, so its list must already include it.
        UserMessageActivity list = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(app, UserMessageActivity.class)).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.user_message_recycler);
        Pump.until("the message list", () -> Pump.texts(rows).contains("推送消息一号"));
    }

    /** An interact message, with the app on top, opens its page in the web overlay, hidden after 30 s. */
    @Test
    public void interactMessageOpensTheOverlayForThirtySeconds() throws Exception {
        String dnum = startPush();
        // Set before the push so that any check made while the message is handled sees this app on
        // top.
        appOnTop(true);
        push(dnum, message("interact", "互动一号", "http://epg.example/web/w1.html"));
        // The app only starts ScheduleService. runSchedule runs it, it in turn starts
        // WebViewService, and showOverlay runs that.
        Pump.until("the schedule service", () -> started(ScheduleService.class) != null);
        runSchedule();

        View overlay = showOverlay();
        WebView page = Pump.find(overlay, WebView.class);
        // The assertion message is the loaded URL, so a failure shows what was loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://epg.example/web/w1.html&useragent="));
        // At 29 s the overlay is still in the window manager and after the 30th second it is gone,
        // which pins the hide delay to 30 s.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertTrue(windows().contains(overlay));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(windows().contains(overlay));
    }

    /**
     * Relays from other apps on the TV reach the inbox, passed on within the app; the tvplus switches stop
     * and restart plus relays.
     */
    @Test
    public void relaysFromOtherAppsReachTheInbox() throws Exception {
        // Each relay has its own action and extra key: this one carries the message under the
        // EPG_PLUS key, the others under mContent.
        send(new Intent("com.android.tcl.messagebox.MessageforThird").putExtra(EPG_PLUS, enc("open", "经TCL")));
        send(new Intent("tv.huan.remote_control_assistant").putExtra("mContent", enc("open", "经遥控助手")));
        send(new Intent("tv.huan.unity.Message_Plus").putExtra("mContent", enc("open", "经Plus")));
        send(new Intent("com.lorvirel.epgplus.url").putExtra("mContent", enc("open", "经URL")));
        // Between close and open, EPG_PLUS relays are dropped: the message sent while closed must
        // not be stored, and the one sent after reopening must be.
        send(new Intent("tv.interactionmsg.tvplus.close"));
        send(new Intent(EPG_PLUS).putExtra("mContent", enc("open", "关闭时")));
        send(new Intent("tv.interactionmsg.tvplus.open"));
        send(new Intent(EPG_PLUS).putExtra("mContent", enc("open", "重新打开")));

        List<String> titles = titles();
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("经TCL", "经遥控助手", "经Plus", "经URL", "重新打开")));
        assertFalse(titles.contains("关闭时"));
        // Counting, not just containment, is what catches a second stored copy of the URL relay.
        assertEquals("the url relay is passed on once", 1, Collections.frequency(titles, "经URL"));
        // Re-broadcasts to the _inside actions must name this app's package, so that only this app
        // receives them.
        for (Intent relay : broadcasts("com.lorvirel.epgplus_inside", "tv.huan.remote_control_assistant_inside")) {
            assertEquals(app.getPackageName(), relay.getPackage());
        }
    }

    /** The connection lost with the network comes back, and a network change reconnects at once. */
    @Test
    public void lostConnectionComesBack() throws Exception {
        final String dnum = startPush();
        Pump.until("the device report", () -> user(dnum).getAsJsonArray("reports").size() == 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after the outage.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // No active network, a connection dropped on the server side, and then a change broadcast:
        // the app sees both the lost socket and the lost network.
        shadowOf(cm).setActiveNetworkInfo(null);
        http("POST", XMPP + "drop/" + dnum, "");
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pump.until("the dropped connection", () -> !push.get().getXmppManager().getConnection().isConnected());
        shadowOf(cm).setActiveNetworkInfo(online);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        try {
            // logins counts the server's login records, so 2 means one reconnection after the
            // first login.
            Pump.until("the reconnection", () -> user(dnum).get("logins").getAsInt() >= 2);
        } catch (AssertionError notYet) {
            // the reconnection thread waits 10 s before it connects: a second wait
            Pump.until("the reconnection", () -> user(dnum).get("logins").getAsInt() >= 2);
        }
        // The session is usable only when the server marks the user available and the client is
        // authenticated; a bare socket is not enough.
        Pump.until("the login after reconnection", () -> user(dnum).get("available").getAsBoolean()
                && push.get().getXmppManager().getConnection().isAuthenticated());

        // Read after the reconnection has settled, so the next check needs one more login than
        // this.
        int logins = user(dnum).get("logins").getAsInt();
        // A change broadcast while the network is still up must reconnect anyway and raise the
        // count.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pump.until("the reconnection on a network change", () -> user(dnum).get("logins").getAsInt() > logins
                && push.get().getXmppManager().getConnection().isAuthenticated());

        push(dnum, message("open", "重连之后", ""));
        Pump.until("the message after reconnection", () -> titles().contains("重连之后"));
        // Still one report after two reconnections, so reconnecting does not send it again.
        assertEquals("the device report goes out once a day", 1, user(dnum).getAsJsonArray("reports").size());
    }

    /** A lost network closes the connection that is still open. */
    @Test
    public void lostNetworkClosesTheConnection() throws Exception {
        startPush();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // There is no wait: send idles the main looper, so the connection must be closed by the
        // time send returns.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(push.get().getXmppManager().getConnection().isConnected());
    }

    /**
     * The IQ the server sends becomes the broadcast NotificationReceiver reads; only THIRD is passed on, to bcname.
     * Both stay within the app.
     */
    @Test
    public void notificationIqBecomesTheBroadcast() throws Exception {
        // Created without a start Intent; the test feeds packets straight to the listener, with no
        // server involved.
        push = Robolectric.buildService(NotificationService.class).create();
        // parse builds this IQ with the app's own provider, as if it had arrived on the
        // connection.
        IQ iq = parse("<notification xmlns='androidpn:iq:notification'><id>7</id><mType>THIRD</mType>"
                + "<mContent>abc</mContent><fDnum>admin</fDnum><bcname>" + EPG_PLUS + "</bcname></notification>");
        // Cleared so that indices 0 and 1 below refer to this IQ's broadcasts in order: the
        // general notification, then the relay to bcname.
        shadowOf(app).clearBroadcastIntents();
        push.get().getXmppManager().getNotificationPacketListener().processPacket(iq);
        ShadowLooper.idleMainLooper();
        List<Intent> sent = broadcasts(NOTIFICATION, EPG_PLUS);
        assertEquals(NOTIFICATION, sent.get(0).getAction());
        assertEquals("THIRD", sent.get(0).getStringExtra(Constants.NOTIFICATION_MSG_TYPE));
        assertEquals("admin", sent.get(0).getStringExtra(Constants.NOTIFICATION_FROM_USER));
        assertEquals(EPG_PLUS, sent.get(1).getAction());
        assertEquals("abc", sent.get(1).getStringExtra("mContent"));
        // The relay also carries this category, besides the bcname action.
        assertTrue(sent.get(1).hasCategory("tv.huan.unity"));
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        assertEquals(app.getPackageName(), sent.get(1).getPackage());

        shadowOf(app).clearBroadcastIntents();
        // This IQ uses msgType and content in place of mType and mContent, and a type other than
        // THIRD, so only one broadcast may follow.
        push.get().getXmppManager().getNotificationPacketListener().processPacket(parse(
                "<notification xmlns='androidpn:iq:notification'><msgType>OTHER</msgType><content>abc</content>"
                        + "<bcname>" + EPG_PLUS + "</bcname></notification>"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts(NOTIFICATION, EPG_PLUS).size());
    }

    /** A message that does not decrypt is dropped. */
    @Test
    public void undecryptableMessageIsNotStored() throws Exception {
        int stored = titles().size();
        // Sent straight to the inside action, without the server; content that does not decrypt
        // must leave the stored count unchanged.
        send(new Intent("com.lorvirel.epgplus_inside").putExtra("mContent", "bm90IGRlcw=="));
        assertEquals(stored, titles().size());
    }

    /** An order message is scheduled but not stored. */
    @Test
    public void orderMessagesAreNotStored() throws Exception {
        shadowOf(app).clearStartedServices();
        // An order message still starts ScheduleService but never reaches the stored titles.
        send(new Intent("com.lorvirel.epgplus_inside").putExtra("mContent", enc("order", "预约提醒")));
        assertFalse(titles().contains("预约提醒"));
        assertNotNull(started(ScheduleService.class));
    }

    /** The overlay opens only with the app on top and no full-screen play; Back closes it. */
    @Test
    public void interactOnlyOnTopAndBackClosesIt() throws Exception {
        // Two refusals come first, the app not on top and then full-screen play; neither may start
        // WebViewService.
        appOnTop(false);
        schedule(message("interact", "不在前台", "http://epg.example/web/w2.html"));
        assertNull(started(WebViewService.class));
        PlayerSettings.getInstance(app).setFullVideo(true);
        appOnTop(true);
        schedule(message("interact", "全屏播放", "http://epg.example/web/w2.html"));
        assertNull(started(WebViewService.class));

        // Only with full-screen play off and the app on top does the third message open the
        // overlay.
        PlayerSettings.getInstance(app).setFullVideo(false);
        schedule(message("interact", "前台", "http://epg.example/web/w2.html"));
        View overlay = showOverlay();
        // Robolectric's WebView has no engine that hands the keys to its OnKeyListener, as the real one does
        WebView page = Pump.find(overlay, WebView.class);
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // The listener must consume both the press and the release of Back; after the release the
        // overlay window is gone.
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(windows().contains(overlay));

        // a second message while the service runs shows the overlay again with one page
        webService.startCommand(0, 2);
        // The overlay view is added back, and its WebView's parent still holds one child, so a
        // repeated start does not stack a second page.
        assertTrue(windows().contains(overlay));
        assertEquals(1, ((ViewGroup) Pump.find(overlay, WebView.class).getParent()).getChildCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for discovery and the area lookup, lets the SDK's 3 s pass, and creates the service it starts. */
    private String startPush() throws Exception {
        // The same config object is polled, so its host and address are expected to fill in as
        // discovery and the area lookup finish.
        final XmppShareConfig config = ShareUtil.getInstance().getShareConfig(app);
        Pump.until("the discovery and the area", () -> !config.getHost().isEmpty() && !config.getDevAddress().isEmpty());
        // Advancing the main looper by the SDK's 3 s delay is what makes it start its service.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent start = started(NotificationService.class);
        assertNotNull("the SDK starts its service", start);
        // Robolectric only records the start, so the service is built from the recorded Intent,
        // and creating it begins the login.
        push = Robolectric.buildService(NotificationService.class, start).create();
        // The login name is this fixed prefix plus the device UUID, which matches what the server
        // records.
        final String dnum = "tvhuanunity" + DeviceUtils.getUUID(app);
        Pump.until("the login", () -> user(dnum).get("available").getAsBoolean());
        return dnum;
    }

    /**
     * When a service was started more than once, the last matching Intent wins; null means it was
     * never started.
     */
    private Intent started(Class<?> service) {
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }

    private void runSchedule() {
        // Runs one start command on the service, as the system would after the app's startService.
        Robolectric.buildService(ScheduleService.class, started(ScheduleService.class)).create().startCommand(0, 1);
    }

    /** Runs the web service the app started; returns the overlay's window. */
    private View showOverlay() {
        Intent web = started(WebViewService.class);
        assertNotNull("the web service is started", web);
        // The overlay is the single window that the start command adds: the difference between the
        // before and after lists must hold exactly one view.
        List<View> before = windows();
        webService = Robolectric.buildService(WebViewService.class, web).create().startCommand(0, 1);
        List<View> after = windows();
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    private void schedule(JsonObject message) throws Exception {
        shadowOf(app).clearStartedServices();
        // XmppStub.encrypt gives the form that the receiver decrypts, as it does for a pushed
        // message.
        send(new Intent("com.lorvirel.epgplus_inside").putExtra("mContent", XmppStub.encrypt(message.toString())));
        runSchedule();
    }

    private void appOnTop(boolean top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task's activity decides: HomePageTwoActivity counts as this app on top, a
        // launcher component as another app.
        task.topActivity = top ? new ComponentName(app, HomePageTwoActivity.class)
                : new ComponentName("com.android.tv.launcher", "com.android.tv.launcher.Main");
        // Only one running task is reported, so it is the top one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Copied into a new list so callers can change it, as showOverlay does with removeAll.
        return new ArrayList<>(wm.getViews());
    }

    private List<Intent> broadcasts(String... actions) {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Kept in send order; notificationIqBecomesTheBroadcast relies on this for its
            // indices.
            if (Arrays.asList(actions).contains(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers before send returns, so assertions made after send see their
        // effects.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads through the app's DAO, so it includes messages from every earlier test in this
        // JVM; a null list reads as empty.
        List<MessBody> list = MessageListDAO.getInstance(App.getContext()).getMessageList();
        if (list != null) {
            for (MessBody m : list) {
                // huanWords holds the title that message() sets, so tests compare titles.
                titles.add(m.getHuanWords());
            }
        }
        return titles;
    }

    private static JsonObject message(String msgType, String title, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("typeId", "1");
        m.addProperty("msgType", msgType);
        m.addProperty("huanWords", title);
        m.addProperty("msgContent", title + "的内容");
        m.addProperty("pointTime", "2024-05-01 20:00:00");
        m.addProperty("businessUrl", url);
        return m;
    }

    private static String enc(String msgType, String title) throws Exception {
        return XmppStub.encrypt(message(msgType, title, "").toString());
    }

    private static IQ parse(String xml) throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        parser.next();
        // next moves the parser onto the root element, where parseIQ starts reading.
        return new NotificationIQProvider().parseIQ(parser);
    }

    private static void push(String dnum, JsonObject message) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("user", dnum);
        // Every push is a THIRD message to EPG_PLUS, the type that
        // notificationIqBecomesTheBroadcast shows is relayed to bcname.
        req.addProperty("msgType", "THIRD");
        req.addProperty("bcname", EPG_PLUS);
        req.add("message", message);
        http("POST", XMPP + "push", req.toString());
    }

    private static JsonObject user(String dnum) throws Exception {
        return JsonParser.parseString(http("GET", XMPP + "user/" + dnum, null)).getAsJsonObject();
    }

    private static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Any status other than 200 fails the test, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; an empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
