/*
 * Checks how the app buffers statistics rows and uploads them. Rows from OrganizeStatistic collect
 * in a LitePal table counted as PushString until the app asks for a StatisticalService start. The
 * test pulls that intent from Robolectric's started-services queue and runs it itself, then reads
 * the events the stub server kept back over HTTP. A failed upload is produced by routing every
 * connection to a proxy port nothing listens on. The Umeng and Baidu calls are checked through
 * static lists on MobclickAgent and StatService that the test clears first.
 */
package tv.huan.unity.statistic;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.ui.activity.AppStartActivity;
import tv.huan.unity.ui.activity.HomePageTwoActivity;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background jobs of the statistics upload and the analytics events. The test plays the system for
 * StatisticalService: it runs the intent the app asked for; the statistics stub keeps what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void freshDevice() {
        // The rows' database outlives a test in one JVM; a new device has none buffered.
        OrganizeStatistic.getInstance().deleteAll();
    }

    /**
     * Walks splash, home and one circle, then quits: the buffered access paths and the quit must
     * reach the server in one batch, after which the buffer is empty and the process is killed.
     */
    @Test
    public void browsingThenQuittingSendsThePathAndTheQuitToTheStatisticsServerAndExits() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
        final String device = DeviceUtils.getUUID(splash);
        // The rows carry the device id as deviceid, so the test waits until it is saved before any
        // row is made; eventsWith later filters on it.
        Pump.until("the device id", () -> device.equals(SharedPreferencesUtils.getString("device_id", "")));
        // Lets the splash post its switch to the home screen, which Robolectric records as the
        // next started activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        HomePageTwoActivity home = Robolectric.buildActivity(HomePageTwoActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The click adds access_path rows, but too few to fill a batch, so no service start is
        // recorded yet.
        circleTile(home).performClick();
        assertNull("nothing is sent while browsing", startedStatistics());

        // With focus placed on this view, BACK brings up the quit dialog, whose OK button is
        // clicked next.
        home.findViewById(R.id.activity_home_two_mine).requestFocus();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_dialog_ok).performClick();
        Intent batch = startedStatistics();
        // A quit batch carries priority 1; a batch started because the buffer filled carries 0.
        assertEquals(1, batch.getIntExtra("priority", 0));
        // handleIntent runs the service's work on the test thread, so the upload has finished when
        // it returns.
        Robolectric.buildIntentService(StatisticalService.class, batch).create().handleIntent();

        List<String> got = new ArrayList<>();
        for (JsonObject e : eventsWith("deviceid", device)) {
            // Builds labels such as "access_path HomePageTwoActivity"; an app_state row has no
            // to_page, so its label is the bare event type.
            got.add(e.get("event_type").getAsString() + (e.has("to_page") ? " " + e.get("to_page").getAsString() : ""));
        }
        assertTrue(got.toString(), got.contains("access_path HomePageTwoActivity"));
        assertTrue(got.toString(), got.contains("access_path CircleDetailActivity"));
        // The quit is written after every access path, so it is the last event kept for this
        // device.
        assertEquals(got.toString(), "app_state", got.get(got.size() - 1));
        assertEquals(0, DataSupport.count(PushString.class));
        assertTrue("the quit ends the app", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeScreenVisitAndCircleClickReachUmengAndBaidu() throws Exception {
        // These lists are static and outlive a test in one JVM, so they are emptied before the
        // counts below are taken.
        for (List<?> list : new List<?>[]{MobclickAgent.EVENTS, MobclickAgent.PAGES, StatService.EVENTS, StatService.PAGES}) {
            list.clear();
        }
        ActivityController<HomePageTwoActivity> home = Robolectric.buildActivity(HomePageTwoActivity.class,
                new Intent(app, HomePageTwoActivity.class).putExtra("apkDownUrl", (String) null)
                        .putExtra("updateContent", (String) null)).setup();
        circleTile(home.get()).performClick();
        // Pausing adds the onPause page record that closes the expected list.
        home.pause();

        String pages = "[onResume HomePageTwoActivity, onPause HomePageTwoActivity]";
        assertEquals(pages, MobclickAgent.PAGES.toString());
        assertEquals(pages, StatService.PAGES.toString());
        assertEquals("[circle_click]", MobclickAgent.EVENTS.toString());
        assertEquals(1, StatService.EVENTS.size());
        assertEquals("circle_click", StatService.EVENTS.get(0).id);
        assertEquals("58ac19263fc9e2222f1ce193", StatService.EVENTS.get(0).attributes.get("circle_id"));
    }

    @Test
    public void batchGoesAtMaxSizeWithTheEventThatFillsItAndTheAppStaysOpen() throws Exception {
        // A page name unique to this run keeps events from earlier runs on the same server out of
        // eventsWith.
        String page = "batch-" + UUID.randomUUID();
        String time = DateUtils.getNowTime();
        for (int i = 0; i < 30; i++) {
            OrganizeStatistic.getInstance().setAccessPath("", page, "P" + i, time, time, 0);
        }
        // Rows P0 to P29 make 30, which is the limit stated in this message; none of them starts a
        // batch.
        assertNull("30 rows (the default max_size) wait", startedStatistics());
        // The 31st row, P30, goes over the limit and starts the batch, so the batch also carries
        // this row as its last event (index 30 below).
        OrganizeStatistic.getInstance().setAccessPath("", page, "P30", time, time, 0);
        Intent batch = startedStatistics();
        assertEquals(0, batch.getIntExtra("priority", -1));
        Robolectric.buildIntentService(StatisticalService.class, batch).create().handleIntent();

        List<JsonObject> got = eventsWith("from_page", page);
        // All 31 rows, P0 to P30, arrive.
        assertEquals(31, got.size());
        assertEquals("P30", got.get(30).get("to_page").getAsString());
        assertEquals(0, DataSupport.count(PushString.class));
        assertFalse("a batch does not end the app", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void failedUploadsKeepTheRowsAndOnlyTheQuitExits() throws Exception {
        String page = "offline-" + UUID.randomUUID();
        String time = DateUtils.getNowTime();
        // i runs from 0 to 30, so 31 rows are written and the last one starts a batch, as in the
        // test above.
        for (int i = 0; i <= 30; i++) {
            OrganizeStatistic.getInstance().setAccessPath("", page, "P" + i, time, time, 0);
        }
        // The upload fails, so all 31 rows stay buffered, and a batch with priority 0 does not end
        // the process.
        uploadWithoutNetwork(startedStatistics());
        assertEquals(31, DataSupport.count(PushString.class));
        assertFalse("a failed batch does not end the app", ShadowProcess.wasKilled(Process.myPid()));

        // The final argument 1 makes this an app state row that starts a batch at once, as the
        // quit did in the first test.
        OrganizeStatistic.getInstance().setAppState("app_state", time, time, 1);
        Intent quit = startedStatistics();
        // The content holds one line per row: the 31 kept rows plus this app_state row make 32.
        assertEquals(32, quit.getStringExtra("content").split("\n").length);
        uploadWithoutNetwork(quit);
        assertEquals(32, DataSupport.count(PushString.class));
        assertTrue("the quit ends the app all the same", ShadowProcess.wasKilled(Process.myPid()));
        // None of the rows for this page reached the server.
        assertEquals(0, eventsWith("from_page", page).size());
    }

    /** Runs the batch while every connection goes through a proxy port that nothing listens on. */
    private static void uploadWithoutNetwork(Intent batch) {
        // Binding port 0 takes a free port; the socket is closed on leaving the try, so
        // connections to that port are refused.
        final int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ProxySelector direct = ProxySelector.getDefault();
        // Every URI is sent through an HTTP proxy on that refused port, so each request of the
        // upload fails to connect; connectFailed does nothing.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            Robolectric.buildIntentService(StatisticalService.class, batch).create().handleIntent();
        } finally {
            // Restored in finally so that later uploads reach the server again even if the service
            // throws.
            ProxySelector.setDefault(direct);
        }
    }

    private static View circleTile(HomePageTwoActivity home) throws Exception {
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        // At least two children must be laid out; only children already on screen are searched for
        // the tile.
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 1);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Pump.texts(grid.getChildAt(i)).contains("欢乐喜剧人")) {
                return grid.getChildAt(i);
            }
        }
        // Lists every text the grid shows, so a failure tells which tiles were there.
        throw new AssertionError("no 欢乐喜剧人 tile: " + Pump.texts(grid));
    }

    /** The statistics batch the app asked the system to hand to StatisticalService, or null. */
    private Intent startedStatistics() {
        Intent started;
        // Each call drains the queue until it meets a StatisticalService start; starts of other
        // services are dropped for good, and null means the queue ran dry.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(StatisticalService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** The events the statistics stub decrypted and kept, with the given field value. */
    private static List<JsonObject> eventsWith(String field, String value) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        try (InputStream in = new URL("http://stats.example/userbehavior/events").openStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The body is parsed as one JSON array of event objects; events without the field are
            // skipped.
            for (JsonElement e : new JsonParser().parse(body).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field) && value.equals(o.get(field).getAsString())) {
                    out.add(o);
                }
            }
        }
        return out;
    }
}
