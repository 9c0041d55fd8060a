/*
 * Drives a launcher start under Robolectric against the stub server. The test builds the splash
 * and polls the server's device record until registration shows. It then advances the main
 * looper's clock so the splash starts the next screen, builds that home activity from the recorded
 * intent, and checks the texts its grid shows. Pump supplies the polling loop and the text
 * collection, and deviceState reads the server's device record over HTTP.
 */
package tv.huan.unity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.ui.activity.AppStartActivity;
import tv.huan.unity.ui.activity.HomePageTwoActivity;
import tv.huan.unity.util.DeviceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a user makes it: the launcher opens the splash, the device registers with the server,
 * and after the splash the home screen shows the server's home page. Prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // Started before any activity is built, because the splash sends its requests during
        // setup.
        StubServer.ensureStarted();
    }

    @Test
    public void launcherStartReachesHomeScreenWithServerTiles() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the splash's startup work, including
        // registration, begins here.
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
        String version = ((TextView) splash.findViewById(R.id.start_version)).getText().toString();
        System.out.println("splash: " + version);
        assertEquals("V 1.0", version);

        final String device = DeviceUtils.getUUID(splash);
        // Registration runs off the main thread; each poll idles the main looper and reads the
        // server again, failing after Pump's 15 s limit.
        Pump.until("the device registration", () -> deviceState(device).contains("tvunity"));

        // Runs whatever the splash posted for up to 3 s of looper time, which is when it asks for
        // the next screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Robolectric only records started activities, so the test builds the home screen itself
        // from this intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageTwoActivity.class.getName(), next.getComponent().getClassName());

        HomePageTwoActivity home = Robolectric.buildActivity(HomePageTwoActivity.class, next).setup().get();
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        List<String> shown = Pump.texts(grid);
        System.out.println("home screen: " + shown);
        assertTrue(shown.toString(), shown.contains("专题"));
        assertTrue(shown.toString(), shown.contains("欢乐喜剧人"));
    }

    static String deviceState(String device) throws Exception {
        // A not-found answer surfaces from openStream as FileNotFoundException and is turned into
        // an empty string, so the poll keeps waiting instead of failing.
        try (InputStream in = new URL("http://epg.example/api/device/" + device).openStream()) {
            // The \A delimiter makes next() return the whole body as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.FileNotFoundException e) {
            return "";
        }
    }
}
