package tv.huan.unity.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.util.Futils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the app is entered: the launcher's splash (with its update check), the "switch" extras
 * other apps give AppStartActivity, and the tvunity://skip/... links OutsideSkipActivity takes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @BeforeClass
    public static void startServer() {
        // Runs once, before any activity in this class is built, so every screen can reach the
        // server from its first request.
        StubServer.ensureStarted();
    }

    @Before
    public void freshProcess() {
        // Granted before each test so that a permission check for phone state in the entry screens
        // passes under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // These Futils fields are static, and routing sets them. Resetting them keeps one test's
        // flags from satisfying another's assertions, including the null that the splash test
        // waits on.
        Futils.POST_VIDEO_ADID = null;
        Futils.isOtherCircleDetails = false;
        Futils.isOtherCategory = false;
        Futils.isOtherCircleSpecial = false;
        Futils.isOtherHitShow = false;
        Futils.isOtherVideo = false;
        Futils.isOtherAct = false;
    }

    @Test
    public void splashChecksForUpdateAndHandsItToHome() throws Exception {
        // A plain launcher intent carries no "switch" extra, so the splash takes its full path and
        // ends on the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, launcher).setup().get();
        // POST_VIDEO_ADID stays null until the update check has answered, so waiting on it means
        // the answer is in.
        Pump.until("the update check", () -> Futils.POST_VIDEO_ADID != null);
        assertEquals("ad_back_1", Futils.POST_VIDEO_ADID);
        // Moves the main looper's clock forward three seconds so the splash's delayed hand-off
        // runs; before that, no activity has been started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageTwoActivity.class.getName(), home.getComponent().getClassName());
        // The update answer reaches home as extras. These two keys are on every route, which is
        // why describe skips them.
        assertEquals("http://epg.example/apk/unity-2.0.0.apk", home.getStringExtra("apkDownUrl"));
        assertEquals("1. 新增热播榜\n2. 圈子页支持预约追剧\n3. 修复已知问题", home.getStringExtra("updateContent"));
        assertTrue(splash.isFinishing());
    }

    /** Started with "switch" and its parameters as JSON under "wikiId"; showWelcome false skips the splash. */
    private static String route(String key, String json) {
        // The JSON is joined as text. An empty json gives {"showWelcome":"false"};
        // "contentId":"c1" gives {"showWelcome":"false","contentId":"c1"}. With showWelcome false
        // the next screen is started during setup, so no looper time is needed before reading it.
        Intent intent = new Intent().putExtra("switch", key)
                .putExtra("wikiId", "{\"showWelcome\":\"false\"" + (json.isEmpty() ? "" : "," + json) + "}");
        Activity start = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        return describe(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void switchKeysOpenTheirScreensWithTheirExtras() {
        // Every key gets the same contentId, relationId and url, so the extras in the expected
        // list show which of these each screen takes.
        String c = "\"contentId\":\"c1\",\"relationId\":\"r1\",\"url\":\"http://epg.example/web/w4.html\"";
        List<String> opened = new ArrayList<>();
        for (String key : new String[]{"act", "browser", "category", "hitShow", "home", "video"}) {
            opened.add(route(key, c));
        }
        // circleDetail is tried with contentType 1 to 4. The expected list shows 1 and 2 opening
        // CircleDetailActivity with hasTag true and false, 3 opening SpecialVideosActivity and 4
        // opening CircleInfoActivity.
        for (int contentType = 1; contentType <= 4; contentType++) {
            opened.add(route("circleDetail", c + ",\"contentType\":\"" + contentType + "\""));
        }
        opened.add(route("special", c + ",\"contentType\":\"1\""));
        // The order follows the calls above: the six switch keys, then the four circleDetail
        // types, then special. For video, url becomes videoUrl and the missing videoTitle is null.
        assertEquals(Arrays.asList(
                "WebViewActivity url=http://epg.example/web/w4.html",
                "WebViewActivity contentId=c1",
                "AllCategoriesActivity contentId=c1 relationId=r1",
                "HitShowActivity",
                "HomePageTwoActivity",
                "FullVideoActivity isFromWebView=false videoFrom=home videoId= videoPic= videoTitle=null videoUrl=http://epg.example/web/w4.html",
                "CircleDetailActivity contentId=c1 hasTag=true poster= relationId=r1",
                "CircleDetailActivity contentId=c1 hasTag=false relationId=r1",
                "SpecialVideosActivity contentId=c1 relationId=r1",
                "CircleInfoActivity contentId=c1",
                "CircleSpecialActivity contentId=c1 isSingle=true"), opened);
        // No flag is reset between the routes in this test, so the six isOther flags the routes
        // set are all expected to be true at the end.
        assertTrue(Futils.isOtherAct && Futils.isOtherCategory && Futils.isOtherHitShow && Futils.isOtherVideo
                && Futils.isOtherCircleDetails && Futils.isOtherCircleSpecial);
    }

    @Test
    public void startWithoutSplashFinishesLikeAfterTheSplash() {
        // Only showWelcome is given, so HitShowActivity starts with no extras, and the start
        // screen still finishes as it does after the splash.
        Intent intent = new Intent().putExtra("switch", "hitShow").putExtra("wikiId", "{\"showWelcome\":\"false\"}");
        Activity start = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        assertEquals("HitShowActivity", describe(shadowOf(start).getNextStartedActivity()));
        assertTrue(start.isFinishing());
    }

    @Test
    public void screenOpenedFromOutsideGoesBackToHome() {
        Intent intent = new Intent().putExtra("switch", "act")
                .putExtra("wikiId", "{\"showWelcome\":\"false\",\"url\":\"http://epg.example/web/w4.html\"}");
        Activity start = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        Intent act = shadowOf(start).getNextStartedActivity();
        // The started intent is fed to a WebViewActivity so that its own Back handling runs.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, act).setup().get();
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // Back on a screen opened from outside starts home instead of only closing, and it clears
        // the isOtherAct flag the route set.
        assertEquals(HomePageTwoActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Futils.isOtherAct);
    }

    @Test
    public void splashWithoutAdThenOpensTheSwitchScreen() {
        // showWelcomeAd is false and showWelcome is absent, so the splash layout shows
        // (start_version is part of it) and nothing starts until its three seconds pass.
        Intent intent = new Intent().putExtra("switch", "circleDetail")
                .putExtra("wikiId", "{\"showWelcomeAd\":\"false\",\"contentId\":\"c3\",\"contentType\":\"3\"}");
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, intent).setup().get();
        assertNotNull(splash.findViewById(R.id.start_version));
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // contentType 3 leads to SpecialVideosActivity, as in the switch test. relationId was not
        // given, so the extra is present but null.
        assertEquals("SpecialVideosActivity contentId=c3 relationId=null", describe(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void linkOpensItsScreenDirectlyOrThroughTheSplash() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tvunity://skip/circleDetail?contentId=58ac19263fc9e2222f1ce193&contentType=1&relationId=v102"));
        assertEquals(OutsideSkipActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Without showWelcomePage, the query parameters become the circleDetail extras at once,
        // and OutsideSkipActivity finishes.
        Activity skip = Robolectric.buildActivity(OutsideSkipActivity.class, view).setup().get();
        assertTrue(skip.isFinishing());
        assertEquals("CircleDetailActivity contentId=58ac19263fc9e2222f1ce193 hasTag=true poster= relationId=v102",
                describe(shadowOf(skip).getNextStartedActivity()));
        assertTrue(Futils.isOtherCircleDetails);

        // showWelcomePage=true: the splash first, then the screen
        view = new Intent(Intent.ACTION_VIEW, Uri.parse("tvunity://skip/video?showWelcomePage=true"
                + "&url=http%3A%2F%2Fepg.example%2Fvideo%2Fv101.mp4&videoTitle=%E5%BC%80%E5%9C%BA"));
        // The percent-encoded url and videoTitle arrive decoded in the FullVideoActivity extras,
        // as the expected string below shows.
        skip = Robolectric.buildActivity(OutsideSkipActivity.class, view).setup().get();
        Intent start = shadowOf(skip).getNextStartedActivity();
        // With showWelcomePage=true the link starts AppStartActivity. That intent is then built
        // into the splash here.
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class, start).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // the ad stand-in answers "no ad", the splash waits its 3 s
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("FullVideoActivity isFromWebView=false videoFrom=home videoId= videoPic= videoTitle=开场"
                + " videoUrl=http://epg.example/video/v101.mp4", describe(shadowOf(splash).getNextStartedActivity()));
        assertTrue(Futils.isOtherVideo);
    }

    /** The screen's class and its extras, sorted by name. */
    static String describe(Intent intent) {
        // The pattern strips everything up to the last dot, so
        // tv.huan.unity.ui.activity.HitShowActivity becomes HitShowActivity.
        StringBuilder out = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A TreeSet sorts the keys so the string does not depend on Bundle order. A null value
            // prints as "null", as in videoTitle=null.
            for (String key : new TreeSet<>(extras.keySet())) {
                // every route carries the update check's answer (null unless the splash got it)
                if (key.equals("apkDownUrl") || key.equals("updateContent")) {
                    continue;
                }
                out.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return out.toString();
    }
}
