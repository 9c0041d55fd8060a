/*
 * Drives the app's video screens end to end under Robolectric, the way a user reaches them: a home
 * tile, a category page, or an outside link relayed by OutsideSkipActivity. Each test takes the
 * intent that route produces and passes it through FullVideoActivity to FullPlayerActivity, or
 * opens SpecialVideosActivity, then moves the main looper clock on second by second so
 * ShadowMediaPlayer plays the media. State shared across a test is the `opened` controller list,
 * the `failing` id read by the media provider, the app-wide PlayerSettings play list, and static
 * flags on App and Futils that close() resets. StubServer must be started before any test runs,
 * and Pump waits for the asynchronous server answers.
 */
package tv.huan.unity.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.lorvirel.edu.tvplayer.utils.EPVideoPlayUtils;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import stubserver.StubServer;
import tv.huan.unity.App;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.service.WebViewService;
import tv.huan.unity.ui.activity.AllCategoriesActivity;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.FullPlayerActivity;
import tv.huan.unity.ui.activity.FullVideoActivity;
import tv.huan.unity.ui.activity.HomePageTwoActivity;
import tv.huan.unity.ui.activity.OutsideSkipActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.TagListMessageEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video screens as a user reaches them from the home screen, a category page or a link from
 * outside: the full-screen player and the video album, against the stub server. Every video lasts
 * 60 s (the host's media); the clock is moved on to play them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    /**
     * Base of every media URL: the provider in media() compares data sources against VIDEO +
     * failing + ".mp4", and the outside-link case passes VIDEO + "v105.mp4" as its url.
     */
    private static final String VIDEO = "http://epg.example/video/";

    /**
     * Controllers recorded by open() and by tests that build them directly, so close() can tear
     * them down; a test that closes a screen itself removes it from here first, so it is not
     * paused and destroyed a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Id of the video whose media fails 5 s in. While it is null, string concatenation makes the
     * compared source end in "null.mp4".
     */
    private String failing;

    /**
     * Runs once before any test in the class, so each screen's calls to the epg.example host are
     * answered.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void media() {
        // Installed before each test: every data source lasts 60000 ms with no preparation delay,
        // so play(60) takes a video from its start to its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            // "rendering started" right after start (events fire after the position they name)
            i.scheduleInfoAtOffset(1, 3, 0);
            // Only the source built from `failing` gets an error; every other video plays its full
            // 60 s.
            if (ds.equals(DataSource.toDataSource(VIDEO + failing + ".mp4"))) {
                // The error comes 5000 ms into playback. For this reason
                // albumTellsItsHostToFinishWhenNothingIsLeft plays 6 s before it checks the
                // result.
                i.scheduleErrorAtOffset(5000, 1, -1004);
            }
            return i;
        });
    }

    /**
     * Several tests set App.test = 1 and the screens set the Futils flags; these are static
     * fields, so they are put back here so that the next test does not start with them.
     */
    @After
    public void close() {
        App.test = 0;
        Futils.isOtherVideo = false;
        Futils.isOtherCircleDetails = false;
        // Pause, stop and destroy follow the order Android uses to close an activity; a controller
        // that was only paused and stopped, as in albumUsedBeforeItsAnswersCome, is removed before
        // it gets here.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and a visible window, then the
     * controller is recorded for teardown and the activity is returned.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Clicks the home tiles in turn until one starts the wanted screen; the intent it built. */
    private Intent homeTile(Predicate<Intent> wanted) throws Exception {
        // A fresh home screen is opened for each call, so each search starts from the first tile.
        HomePageTwoActivity home = open(HomePageTwoActivity.class, new Intent());
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        // The grid is filled from the server's answer, so the loop below needs an adapter and at
        // least one bound child before it can count items.
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only the holders near the visible area, so each position is
            // scrolled to and the looper idled for layout. A position that still has no holder is
            // skipped.
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(i);
            if (tile == null) {
                continue;
            }
            tile.itemView.performClick();
            // getNextStartedActivity removes the intent from the shadow's queue, so an intent from
            // a tile that does not match is dropped and cannot be mistaken for the next tile's.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && wanted.test(next)) {
                return next;
            }
        }
        // Reached when no tile's intent passes the predicate, including when every tile opens
        // nothing.
        throw new AssertionError("no such tile");
    }

    /** FullVideoActivity builds the play list and hands over to the player in onCreate. */
    private FullPlayerActivity player(Intent toFullVideo) {
        // The intent must target the relay. Its activity is only created, because it is expected
        // to finish during onCreate, and it is never added to `opened`.
        assertEquals(FullVideoActivity.class.getName(), toFullVideo.getComponent().getClassName());
        FullVideoActivity relay = Robolectric.buildActivity(FullVideoActivity.class, toFullVideo).create().get();
        assertTrue(relay.isFinishing());
        Intent next = shadowOf(relay).getNextStartedActivity();
        assertEquals(FullPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Only the player gets the full lifecycle and is tracked; the intent it is opened with is
        // the one the relay built.
        return open(FullPlayerActivity.class, next);
    }

    /** From the home screen's "全部分类" tile to the category, then the video named. */
    private Intent categoryVideo(String category, String title) throws Exception {
        // The "全部分类" tile is found the same way as a video tile, by the component its click
        // starts.
        Intent tile = homeTile(i -> i.getComponent().getClassName().equals(AllCategoriesActivity.class.getName()));
        final AllCategoriesActivity page = open(AllCategoriesActivity.class, tile);
        final View decor = page.getWindow().getDecorView();
        Pump.until("the categories", () -> Pump.texts(decor).contains(category));
        // The category is focused, not clicked. The next wait relies on focus alone to bring the
        // category's videos on screen.
        find(decor, category).requestFocus();
        Pump.until("the category's videos", () -> Pump.texts(decor).contains(title));
        // The click goes to the list item that holds the title, because the title's TextView sits
        // inside the item view that reacts to clicks.
        item(find(decor, title)).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    /** A link from outside (tvunity://skip/...) as OutsideSkipActivity passes it on. */
    private static Intent link(String uri) {
        // The relay is only created; the intent it starts is returned for the caller to open, and
        // this controller is not tracked.
        OutsideSkipActivity skip = Robolectric.buildActivity(OutsideSkipActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).create().get();
        return shadowOf(skip).getNextStartedActivity();
    }

    /** Waits until the screens' server calls (AsyncTasks) have answered. */
    private static void settle() throws Exception {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor on Android. The server calls
        // count as answered once no worker is busy and nothing is queued.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Pump.until("the server's answers", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** The web overlays started since the last look (other services are passed over). */
    private static List<Intent> overlaysStarted() {
        // Each call drains the started-service queue, so two calls in a row only see services
        // started between them. The tests count overlays per time window this way.
        List<Intent> out = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (WebViewService.class.getName().equals(i.getComponent().getClassName())) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Advances the main looper clock in 1 s steps and runs every task that comes due on the way.
     * Example: play(62) after a video starts goes 2 s past its 60000 ms end.
     */
    private static void play(int seconds) {
        for (int s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String playing() {
        // PlayerSettings is shared by every player screen in the app, so this is the video the
        // most recent screen is playing. The album tests clear it for that reason.
        return PlayerSettings.getInstance(RuntimeEnvironment.getApplication()).getCurrMedia().videoId;
    }

    /** The shown windows that are not activities (popups, overlays). */
    private static List<View> overlays() {
        List<View> out = new ArrayList<>();
        // Activity windows are named with the activity class path, so any visible root whose name
        // lacks "/tv.huan.unity.ui.activity." is a popup or a window added by a service.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root.getVisibility() == View.VISIBLE && !name.contains("/tv.huan.unity.ui.activity.")) {
                out.add(root);
            }
        }
        // Roots come in getViewRootNames order. Callers take get(0) when they expect only one
        // overlay.
        return out;
    }

    private static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too. The first
        // matching TextView Pump finds is used.
        return Pump.find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The list item holding the view. */
    private static View item(View view) {
        // Climbs until the parent is a RecyclerView, so the list's direct child is returned. If no
        // RecyclerView is above the view, the cast fails once the parent is the window root, which
        // is not a View.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean shown(View v) {
        // A view counts as shown only if it and every View ancestor are VISIBLE; the recursion
        // stops at a parent that is not a View, such as the window root.
        return v.getVisibility() == View.VISIBLE && (!(v.getParent() instanceof View) || shown((View) v.getParent()));
    }

    @Test
    public void homeVideoThenItsRecommendedVideosInTurn() throws Exception {
        FullPlayerActivity full = player(homeTile(i -> "v106".equals(i.getStringExtra("videoId"))));
        EduIVideoView video = full.findViewById(R.id.video_view);
        // The app-wide play counter is read before playback so the end of the test can check that
        // it rose by exactly one.
        int plays = EPVideoPlayUtils.VIDEO_PLAY_NUM;
        // The recommendations reach the shared list after the player opens, so the end-of-video
        // step needs more than the one entry.
        Pump.until("the recommendations", () -> PlayerSettings.getInstance(full).getMediaList().size() > 1);
        // Two seconds in, rendering has started (1 ms in), so the start tips must be hidden.
        play(2);
        assertEquals("v106", playing());
        assertTrue(video.isPlaying());
        assertFalse(shown(full.findViewById(R.id.edu_tvplayer_start_tips)));

        // 62 s in total passes v106's 60 s end. The next entry in the list, v107, must already be
        // playing.
        play(60);
        // the back ad of GetAppConfig is known, but the ad SDK has none: no post-roll, the next video
        assertEquals("ad_back_1", Futils.POST_VIDEO_ADID);
        assertFalse(video.isAdVideo());
        assertEquals("v107", playing());
        assertTrue(video.isPlaying());
        assertEquals(plays + 1, EPVideoPlayUtils.VIDEO_PLAY_NUM);
    }

    @Test
    public void homeVideoWithoutListOffersCirclesAtTheEnd() throws Exception {
        App.test = 1;
        Intent tile = homeTile(i -> "v101".equals(i.getStringExtra("videoId")));
        // v101's tile asks for no recommendations (0), so the player has nothing after it and
        // shows the end overlay instead.
        assertEquals(0, tile.getIntExtra("videoRecommend", -1));
        // Two rounds from the same tile intent: the first picks the named circle from the end
        // overlay, the second picks the quit button. Each round opens a new player.
        for (String pick : new String[]{"欢乐喜剧人", "退出"}) {
            FullPlayerActivity full = player(tile);
            settle();
            // 62 s passes the 60 s end, so the recommendation overlay is up; it is taken as the
            // only overlay window.
            play(62);
            View reco = overlays().get(0);
            assertTrue(Pump.texts(reco).contains("欢乐喜剧人"));
            View picked = find(reco, pick);
            (picked.getId() == R.id.video_reco_quit ? picked : item(picked)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(full.isFinishing());
            Intent next = shadowOf(full).getNextStartedActivity();
            if (pick.equals("退出")) {
                assertNull(next);
            } else {
                assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("58ac19263fc9e2222f1ce193", next.getStringExtra("contentId"));
            }
            // This round's player is closed and dropped from `opened` here, so the next round
            // starts alone and close() does not destroy it again.
            opened.remove(opened.size() - 1).pause().stop().destroy();
        }
    }

    @Test
    public void videoThatCannotBeOpenedClosesThePlayer() throws Exception {
        App.test = 1;
        // MediaPlayer cannot open an empty path
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new FileNotFoundException());
        // With the empty path set to fail on open, the player for v109 must finish after one idle
        // of the main looper.
        FullPlayerActivity full = player(homeTile(i -> "v109".equals(i.getStringExtra("videoId"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(full.isFinishing());
    }

    @Test
    public void categoryVideosPlayFromThePickedOneToTheEnd() throws Exception {
        // The category page starts the relay with the list picked from there, beginning at the
        // video that was clicked.
        FullPlayerActivity full = player(categoryVideo("综艺", "第一期 小品"));
        play(2);
        assertEquals("v102", playing());
        // 62 s in total ends v102, and the category's next video, v103, plays; the player stays
        // open because v103 remains.
        play(60);
        assertEquals("v103", playing());
        assertFalse(full.isFinishing());

        // v103's point at 20 s names an ad: the ad SDK has none (after 1 s), its page opens instead
        play(16);
        // About 18 s into v103, before its 20 s point plus the 1 s wait for the ad, so no page is
        // started yet.
        assertTrue(overlaysStarted().isEmpty());
        // About 24 s in, past 21 s: exactly one web overlay must have been started, with the
        // point's page URL.
        play(6);
        List<Intent> web = overlaysStarted();
        assertEquals(1, web.size());
        assertEquals("http://epg.example/web/w2.html", web.get(0).getStringExtra("URL"));

        // About 64 s into v103, past its end. It is the last in the list, so the player finishes
        // and starts nothing.
        play(40);
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    @Test
    public void controllerKeysAndPlayList() throws Exception {
        FullPlayerActivity full = player(homeTile(i -> "v106".equals(i.getStringExtra("videoId"))));
        EduIVideoView video = full.findViewById(R.id.video_view);
        TextView time = full.findViewById(R.id.edu_tvplayer_current_time);
        Pump.until("the recommendations", () -> PlayerSettings.getInstance(full).getMediaList().size() > 1);
        // 10 s in. Centre toggles pause and play, and the pause mark must be shown while paused.
        play(10);
        Pump.key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video.isPlaying());
        assertTrue(shown(full.findViewById(R.id.edu_tvplayer_pause)));
        Pump.key(full, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isPlaying());

        // One Right step seeks 10 s forward, from 10 s to "00:20". Three Left steps from 20 s
        // would reach -10 s, so "00:00" and a position under 1000 ms show that the seek stops at
        // the start.
        Pump.key(full, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(shown(time));
        assertEquals("00:20", time.getText().toString());
        Pump.key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        Pump.key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        Pump.key(full, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("00:00", time.getText().toString());
        assertTrue(video.getCurrentPosition() < 1000);

        // Down opens the play list as an overlay window; one second lets it appear before it is
        // read.
        Pump.key(full, KeyEvent.KEYCODE_DPAD_DOWN);
        play(1);
        View list = overlays().get(0);
        // Picking another entry switches the shared current media at once; two seconds later v107
        // is rendering.
        item(find(list, "柯基赛跑")).performClick();
        play(2);
        assertEquals("v107", playing());
        assertTrue(video.isPlaying());

        Pump.key(full, KeyEvent.KEYCODE_BACK);
        // Opened from a home tile, Back only finishes the player, with no activity started.
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivity());

        // opened by a link from outside, Back goes on to the home screen
        FullPlayerActivity linked = player(link("tvunity://skip/video?showWelcomePage=false&videoTitle=江畔码头&url="
                + VIDEO + "v105.mp4"));
        // The link's player is given 2 s to start before Back; Back must start the home screen and
        // leave Futils.isOtherVideo false.
        play(2);
        Pump.key(linked, KeyEvent.KEYCODE_BACK);
        assertTrue(linked.isFinishing());
        assertEquals(HomePageTwoActivity.class.getName(),
                shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Futils.isOtherVideo);
    }

    @Test
    public void playerRecreatedKeepsOnePlayer() throws Exception {
        player(homeTile(i -> "v106".equals(i.getStringExtra("videoId"))));
        play(2);
        // The player's controller is the last one recorded, because the relay in player() is never
        // added.
        ActivityController<?> c = opened.get(opened.size() - 1);
        c.recreate();
        play(1);
        FullPlayerActivity full = (FullPlayerActivity) c.get();
        // After recreation, the content frame and the fragment manager must each hold exactly one
        // player, not the restored one plus a new one.
        assertEquals(1, ((ViewGroup) full.findViewById(R.id.fragment_content)).getChildCount());
        assertEquals(1, full.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void videoPointOpensOverlayOnceWhosePageControlsPlay() throws Exception {
        App.test = 1;
        FullPlayerActivity full = player(homeTile(i -> "v101".equals(i.getStringExtra("videoId"))));
        EduIVideoView video = full.findViewById(R.id.video_view);
        // At 29 s v101's 30 s point has not come. Two more seconds cross it.
        play(29);
        assertTrue(overlaysStarted().isEmpty());
        play(2);
        // two progress ticks fall in second 30: the point is reached once
        List<Intent> started = overlaysStarted();
        // Although two progress ticks land in second 30, only one overlay service may start.
        assertEquals(1, started.size());
        Intent web = started.get(0);
        assertEquals("http://epg.example/web/w1.html", web.getStringExtra("URL"));

        // The service is run by hand with the overlay intent, using flags 0 and start id 1, so
        // that it adds its window.
        Robolectric.buildService(WebViewService.class, web).create().startCommand(0, 1);
        WebView page = null;
        // The WebView is looked for in every non-activity window, and the last window that holds
        // one is used.
        for (View root : overlays()) {
            if (Pump.find(root, WebView.class) != null) {
                page = Pump.find(root, WebView.class);
            }
        }
        assertNotNull(page);
        // The service loads the point's URL with "&useragent=" and more text appended.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://epg.example/web/w1.html&useragent="));

        // the page calls window.strongtv.htmlPlayControl(isPause)
        Object js = shadowOf(page).getJavascriptInterface("strongtv");
        // The bridge object's class may not be public, so the method is found by reflection and
        // made accessible before the call.
        Method control = js.getClass().getMethod("htmlPlayControl", boolean.class);
        control.setAccessible(true);
        control.invoke(js, true);
        // The bridge's effect is posted to the main thread, so the looper is idled before the
        // player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isPlaying());
        control.invoke(js, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
    }

    @Test
    public void videoWithTwoPointsOpensEachOnce() throws Exception {
        App.test = 1;
        Intent tile = homeTile(i -> "v101".equals(i.getStringExtra("videoId")));
        // v101 has a second point, at 45 s, after its point at 30 s.
        VideoPointList.VideoPointsBean at30 = new VideoPointList.VideoPointsBean();
        at30.setTime(30);
        at30.setAdId("");
        at30.setUrl("http://epg.example/web/w1.html");
        VideoPointList.VideoPointsBean at45 = new VideoPointList.VideoPointsBean();
        at45.setTime(45);
        at45.setAdId("");
        at45.setUrl("http://epg.example/web/w3.html");
        VideoPointList v101 = new VideoPointList();
        v101.setVideoId("v101");
        v101.setVideoPoints(new ArrayList<>(Arrays.asList(at30, at45)));
        // The tile's own point list is replaced with one entry for v101 holding both points, in
        // the bean form the player reads from "videoPoint".
        tile.putExtra("videoPoint", new ArrayList<>(Arrays.asList(v101)));
        player(tile);
        // At 31 s only the 30 s point has fired.
        play(31);
        assertEquals(1, overlaysStarted().size());
        // At 46 s the 45 s point has fired once, and the 30 s point has not fired again, so the
        // new services are exactly one: w3.
        play(15);
        List<Intent> started = overlaysStarted();
        assertEquals(1, started.size());
        assertEquals("http://epg.example/web/w3.html", started.get(0).getStringExtra("URL"));
    }

    @Test
    public void homeVideoWithoutPointsTakesItsRecommendations() throws Exception {
        Intent tile = homeTile(i -> "v106".equals(i.getStringExtra("videoId")));
        // v106's tile asks for recommendations (1). Without "videoPoint" the player must still
        // fetch them and keep v106 current.
        assertEquals(1, tile.getIntExtra("videoRecommend", -1));
        tile.removeExtra("videoPoint");
        FullPlayerActivity full = player(tile);
        Pump.until("the recommendations", () -> PlayerSettings.getInstance(full).getMediaList().size() > 1);
        assertEquals("v106", playing());
    }

    @Test
    public void networkBackJustBeforeThePlayerClosesReplaysNothing() throws Exception {
        App.test = 1;
        // Overrides the provider from media() for this test only; each video still lasts 60000 ms
        // and starts rendering at 1 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            i.scheduleInfoAtOffset(1, 3, 0);
            // the network drops 2 s in
            i.scheduleErrorAtOffset(2000, -10000, 0);
            return i;
        });
        player(homeTile(i -> "v101".equals(i.getStringExtra("videoId"))));
        play(3);
        // the network is back, and the player closes before the replay 5 s later
        EventBus.getDefault().post(new TagListMessageEvent(2, "the net ok!"));
        opened.remove(opened.size() - 1).pause().stop().destroy();
        // Six seconds passes the 5 s replay delay after the screen is destroyed. The test passes
        // when nothing throws.
        play(6);
    }

    /** What the server keeps for the device. */
    private static JsonObject server(String device) throws Exception {
        // Reads the server's record for the device over HTTP; try-with-resources closes the stream
        // even when parsing fails.
        try (InputStream in = new URL("http://epg.example/api/device/" + device).openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    private SpecialVideosActivity album(String query) throws Exception {
        // contentType=3 with content c3 must be relayed to the album screen. `query` may add
        // relationId to pick the starting video.
        Intent intent = link("tvunity://skip/circleDetail?showWelcomePage=false&contentType=3&contentId=c3" + query);
        assertEquals(SpecialVideosActivity.class.getName(), intent.getComponent().getClassName());
        SpecialVideosActivity album = open(SpecialVideosActivity.class, intent);
        final View decor = album.getWindow().getDecorView();
        // The album is loaded once its third title is on screen. One more second lets the first
        // video start.
        Pump.until("the album", () -> Pump.texts(decor).contains("仓鼠囤粮"));
        play(1);
        return album;
    }

    @Test
    public void albumListPicksAndPlaysInTurn() throws Exception {
        SpecialVideosActivity album = album("&relationId=v107");
        View decor = album.getWindow().getDecorView();
        assertEquals("v107", playing());
        TextView owner = album.findViewById(R.id.special_video_circlename);
        TextView date = album.findViewById(R.id.special_video_date);
        TextView likes = album.findViewById(R.id.special_video_fabulous);
        // The owner, date and like count come from the album's entry for v107.
        assertEquals("阿短", owner.getText().toString());
        assertTrue(date.getText().toString().startsWith("2017-03-02"));
        assertEquals("64", likes.getText().toString());
        assertTrue(Pump.texts(decor).containsAll(Arrays.asList("猫咪学钢琴", "柯基赛跑", "仓鼠囤粮")));

        // Picking v108 switches the video and the owner; its like count shows "赞" instead of a
        // number.
        item(find(decor, "仓鼠囤粮")).performClick();
        play(1);
        assertEquals("v108", playing());
        assertEquals("圆圆", owner.getText().toString());
        assertEquals("赞", likes.getText().toString());
        assertFalse(PlayerSettings.getInstance(album).isFullVideo());
        // A second click on the entry already playing opens full screen and keeps the same video.
        item(find(decor, "仓鼠囤粮")).performClick();
        assertTrue(PlayerSettings.getInstance(album).isFullVideo());
        assertEquals("v108", playing());

        // 61 s passes v108's end, and the album goes on to v106, the video an album without
        // relationId starts with.
        play(61);
        assertEquals("v106", playing());
        assertTrue(((EduIVideoView) album.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void albumLikeAndFollow() throws Exception {
        SpecialVideosActivity album = album("");
        assertEquals("v106", playing());
        TextView likes = album.findViewById(R.id.special_video_fabulous);
        ViewGroup hearts = album.findViewById(R.id.special_video_forum_heart);
        TextView follow = album.findViewById(R.id.circle_special_video_follow_tag);
        String device = DeviceUtils.getUUID(album);
        // the count is the server's (every device's likes)
        final int count = Integer.parseInt(likes.getText().toString());
        final int[] flown = {0};
        // Each like adds one flying heart view to the container. Counting the additions shows one
        // animation per like.
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        album.findViewById(R.id.special_video_heart_all).performClick();
        // A like raises the count by one and records v106 for this device on the server; a second
        // click takes both back.
        Pump.until("the like", () -> likes.getText().toString().equals("" + (count + 1)));
        assertEquals(1, flown[0]);
        assertTrue(server(device).getAsJsonArray("likes").contains(new JsonPrimitive("v106")));
        album.findViewById(R.id.special_video_heart_all).performClick();
        Pump.until("the unlike", () -> likes.getText().toString().equals("" + count));
        assertFalse(server(device).getAsJsonArray("likes").contains(new JsonPrimitive("v106")));

        assertEquals("加入", follow.getText().toString());
        album.findViewById(R.id.circle_special_video_follow).performClick();
        // The follow label changes at once on click, while the server's record is awaited
        // separately.
        assertEquals("已加入", follow.getText().toString());
        Pump.until("the follow", () -> server(device).getAsJsonObject("attention").has("c3"));
        album.findViewById(R.id.circle_special_video_follow).performClick();
        assertEquals("加入", follow.getText().toString());
        Pump.until("the unfollow", () -> !server(device).getAsJsonObject("attention").has("c3"));
    }

    @Test
    public void albumTellsItsHostToFinishWhenNothingIsLeft() throws Exception {
        failing = "v106";
        SpecialVideosActivity album = album("");
        // another player screen takes the shared play list, then the playing video fails
        PlayerSettings.getInstance(album).clearList();
        // Six seconds passes the 5 s error; with an empty list the album finishes and starts the
        // home screen.
        play(6);
        assertTrue(album.isFinishing());
        assertEquals(HomePageTwoActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumOpenedAgainKeepsOnePlayList() throws Exception {
        album("");
        // the album again, opened by a link while the first is still there
        SpecialVideosActivity again = album("&relationId=v108");
        assertEquals("v108", playing());
        // The second album fills the shared list again: three entries, not the first album's three
        // plus three more.
        assertEquals(3, PlayerSettings.getInstance(again).getMediaList().size());
    }

    @Test
    public void albumVideoPointsOpenOnceEach() throws Exception {
        SpecialVideosActivity album = album("&relationId=v108");
        assertEquals("v108", playing());
        // points count in full screen; v108 has two, at 20 s and 40 s
        album.findViewById(R.id.special_video_large_linear).performClick();
        // Drains services started before this point so the counts below only see the points.
        overlaysStarted();
        // The album has already played about 1 s. After 17 s more (18 s) the 20 s point has not
        // come; after 4 s more (22 s) it has fired once.
        play(17);
        assertTrue(overlaysStarted().isEmpty());
        play(4);
        List<Intent> web = overlaysStarted();
        assertEquals(1, web.size());
        assertEquals("http://epg.example/web/w1.html", web.get(0).getStringExtra("URL"));
        // At 38 s nothing new has started; at 42 s the 40 s point has fired once.
        play(16);
        assertTrue(overlaysStarted().isEmpty());
        play(4);
        web = overlaysStarted();
        assertEquals(1, web.size());
        assertEquals("http://epg.example/web/w2.html", web.get(0).getStringExtra("URL"));
    }

    @Test
    public void albumUsedBeforeItsAnswersCome() throws Exception {
        // The shared list is emptied so the album starts with nothing to play.
        PlayerSettings.getInstance(RuntimeEnvironment.getApplication()).clearList();
        // AsyncTasks wait in this executor until runAll(), so the screen is used before any server
        // answer arrives.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        Intent intent = link("tvunity://skip/circleDetail?showWelcomePage=false&contentType=3&contentId=c3");
        ActivityController<SpecialVideosActivity> c = Robolectric.buildActivity(SpecialVideosActivity.class, intent).setup();
        opened.add(c);
        SpecialVideosActivity album = c.get();
        View decor = album.getWindow().getDecorView();
        // the video area clicked before the album has come
        album.findViewById(R.id.special_video_large_linear).performClick();
        // left while the album loads, and back
        c.pause().stop();
        // The default executor is put back before the held tasks run, so any tasks they start run
        // normally.
        ShadowPausedAsyncTask.reset();
        held.runAll();
        c.restart().resume();
        Pump.until("the album", () -> Pump.texts(decor).contains("仓鼠囤粮"));

        // liked, and left before the answer
        ShadowPausedAsyncTask.overrideExecutor(held);
        album.findViewById(R.id.special_video_heart_all).performClick();
        opened.remove(c);
        c.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
        held.runAll();
        // Idling delivers the late answers to the destroyed screen. The test passes if nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumRecreatedKeepsOneList() throws Exception {
        // the server's answers wait, so only the screens' own steps run
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<SpecialVideosActivity> c = Robolectric.buildActivity(SpecialVideosActivity.class,
                link("tvunity://skip/circleDetail?showWelcomePage=false&contentType=3&contentId=c3")).setup();
        opened.add(c);
        c.recreate();
        // After recreation without data, the content frame must still hold exactly one fragment
        // view.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_content)).getChildCount());
    }
}
