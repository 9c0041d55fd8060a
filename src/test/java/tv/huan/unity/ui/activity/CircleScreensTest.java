/*
 * Runs the circle screens end to end under Robolectric against the stub server. Most tests get
 * their starting intent by building the home screen and clicking a tile. They open each screen
 * through start(), which pauses and stops the screen held in the static top controller, then poll
 * with Pump until the server's answers show on screen. setUp gives every shadow media player the
 * same 60 s video and records each new player, so that playing() and last() can read the newest
 * one. Server state is checked through device() and the user-centre lists; several tests undo what
 * they follow or reserve before they end.
 */
package tv.huan.unity.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvirel.edu.tvplayer.PlayerSettings;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Config;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Layout;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.downloader.service.DownloadService;
import tv.huan.unity.ui.adapter.CircleDetailsNoTagAdapter;
import tv.huan.unity.ui.adapter.CircleDetailsProgramAdapter;
import tv.huan.unity.ui.fragment.CircleDetailsFragment;
import tv.huan.unity.ui.fragment.CircleDetailsProgramFragment;
import tv.huan.unity.ui.fragment.CircleDetailsTagFragment;
import tv.huan.unity.ui.fragment.CircleDetailsTeleplayFragment;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.TagListMessageEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The circle screens as a user reaches them from the home screen, against the stub server: the
 * circle's details with its player and tag groups, the circle info page, topics and picture albums.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {
    /**
     * Content id of the tagged circle that the home screen has a tile for; the detail, player,
     * atlas and reservation tests all start from it.
     */
    private static final String COMEDY = "58ac19263fc9e2222f1ce193";
    /**
     * Component class name that startedService() matches when a video point opens its web overlay.
     */
    private static final String WEB_OVERLAY = "tv.huan.unity.service.WebViewService";

    /**
     * Static because the static helpers share it: it holds the controller of the screen started
     * last, so the next start() can pause and stop it and tests can drive its lifecycle directly.
     */
    private static ActivityController<? extends Activity> top;
    /**
     * Shadows of every media player created during the current test, in creation order; the newest
     * is the one the screen plays now.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * The stub server is started before any test in the class, because every screen's HTTP calls
     * go to it.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Drops the previous test's controller, so the first start() of this test does not pause
        // and stop a screen from an earlier test.
        top = null;
        // A TV: there is no touch screen, the remote's keys move the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The host's player: every video lasts 60 s and starts rendering (info 3) 1 ms in; the
        // shadow fires only events after the position it starts from, so none at 0.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            // A duration of 60 000 ms and a preparation delay of 0, so prepare completes without
            // any clock advance.
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            i.scheduleInfoAtOffset(1, 3, 0);
            return i;
        });
        // The listener is replaced in each setUp, so it always feeds this test's own list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    // ------------------------------------------------------------------ CircleDetailActivity

    @Test
    public void circleDetailShowsTheCircleAndFollowRoundTrips() throws Exception {
        // The intent is taken from the home tile, so it carries exactly the extras the home screen
        // sets, such as hasTag.
        Intent intent = homeTile(COMEDY);
        assertEquals(CircleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("hasTag", false));
        CircleDetailActivity a = detail(intent);
        assertEquals("欢乐喜剧人", text(a, R.id.circle_details_protitle));
        ImageView bg = (ImageView) a.findViewById(R.id.circle_details_bg_pic);
        // The background picture loads asynchronously, so the test polls instead of checking once.
        Pump.until("the background picture", () -> bg.getDrawable() != null);
        assertEquals("加入", text(a, R.id.circle_details_follow_tag));

        // The follow label changes at once on OK; the server only catches up later, which is why
        // the server check below polls.
        ok(a, R.id.circle_details_follow);
        assertEquals("已加入", text(a, R.id.circle_details_follow_tag));
        Pump.until("the follow on the server", () -> device().contains(COMEDY));
        // Tab 1 of the user centre is the follows list; it must list the circle once the server
        // holds the follow.
        View follows = userCentre(1);
        Pump.until("my follows", () -> Pump.texts(follows).contains("欢乐喜剧人"));
        // A fresh details screen for the same intent must show the joined state as well, not only
        // the screen that made the change.
        CircleDetailActivity again = detail(intent);
        assertEquals("已加入", text(again, R.id.circle_details_follow_tag));

        ok(again, R.id.circle_details_follow);
        assertEquals("加入", text(again, R.id.circle_details_follow_tag));
        Pump.until("the unfollow on the server", () -> !device().contains(COMEDY));
        View none = userCentre(1);
        // An empty list never shows a text to wait for, so the test waits for the loading view to
        // hide and only then checks that the circle is gone.
        Pump.until("my follows again", () -> none.findViewById(R.id.user_circle_lodding_view).getVisibility() == View.INVISIBLE);
        assertFalse(Pump.texts(none).contains("欢乐喜剧人"));
        assertEquals("加入", text(detail(intent), R.id.circle_details_follow_tag));
    }

    @Test
    public void tagGroupsShowTheirFragmentsAndNoTagShowsOneList() throws Exception {
        CircleDetailActivity a = detail(homeTile(COMEDY));
        // The tag strip must show the two episode groups, the teleplay group and the programme
        // group, in the server's order.
        List<String> tags = Pump.texts(a.findViewById(R.id.circle_details_tag_recycleview));
        assertEquals("[第一期, 第二期, 电视剧, 节目单]", tags.toString());
        // tag() moves the focus onto the group; the fragment it puts in video_fragment is the one
        // returned.
        Fragment f = tag(a, 0);
        assertTrue(f instanceof CircleDetailsTagFragment);
        assertEquals("[第一期 开场, 第一期 小品]", Pump.texts(f.getView()).toString());
        f = tag(a, 1);
        assertTrue(f instanceof CircleDetailsTagFragment);
        assertEquals("[第二期 相声]", Pump.texts(f.getView()).toString());
        f = tag(a, 2);
        assertTrue(f instanceof CircleDetailsTeleplayFragment);
        // For the teleplay group the fragment's root view is the RecyclerView itself, so its
        // adapter is read directly.
        assertEquals(12, ((RecyclerView) f.getView()).getAdapter().getItemCount());
        f = tag(a, 3);
        assertTrue(f instanceof CircleDetailsProgramFragment);
        // The message argument prints every text found, which makes a failure readable.
        assertTrue(Pump.texts(f.getView()).toString(), Pump.texts(f.getView()).contains("预约追剧"));
        // five programmes: the last row after the header, not the one before it, loses its top margin
        RecyclerView rows = Pump.find(f.getView(), RecyclerView.class);
        CircleDetailsProgramAdapter programmes = (CircleDetailsProgramAdapter) rows.getAdapter();
        // The adapter's private list is read only to reuse a real Program, so the copies bind like
        // server data.
        List<Program> shown = ReflectionHelpers.getField(programmes, "list");
        // Five copies give the list a known length. Position 5 is then checked as the last
        // programme row and position 4 as the row before it.
        programmes.setList(1, Collections.nCopies(5, shown.get(0)));
        programmes.notifyDataSetChanged();
        assertEquals(0, topMargin(item(rows, 5)));
        assertTrue(topMargin(item(rows, 4)) > 0);

        Intent city = homeTile("c2");
        assertFalse(city.getBooleanExtra("hasTag", true));
        // Circle c2 has no tags: only the no-tag list is visible, and its first video starts
        // playing by itself.
        CircleDetailActivity b = detail(city);
        assertEquals(View.GONE, b.findViewById(R.id.details_list_videos_hastag).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.details_list_videos_notag).getVisibility());
        assertEquals("[老街巷, 江畔码头]", Pump.texts(b.findViewById(R.id.circle_details_notag_recycleview)).toString());
        Pump.until("the first video", () -> playing("v104"));
        // a list grown past five gives the former last row its margin back
        RecyclerView videos = (RecyclerView) b.findViewById(R.id.circle_details_notag_recycleview);
        CircleDetailsNoTagAdapter noTag = (CircleDetailsNoTagAdapter) videos.getAdapter();
        List<ListData> two = ReflectionHelpers.getField(noTag, "list");
        // With five items the last one sits at position 4 and gets a top margin of 0. With six
        // items position 4 is no longer last, so its margin must be positive again.
        noTag.setList(Collections.nCopies(5, two.get(0)));
        noTag.notifyDataSetChanged();
        assertEquals(0, topMargin(item(videos, 4)));
        noTag.setList(Collections.nCopies(6, two.get(0)));
        noTag.notifyDataSetChanged();
        assertTrue(topMargin(item(videos, 4)) > 0);
    }

    /**
     * Assumes the row's layout params are margin params; any other kind makes the cast throw.
     */
    private static int topMargin(View row) {
        return ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).topMargin;
    }

    @Test
    public void playerPlaysPicksGoesFullScreenAndWrapsAtTheEnd() throws Exception {
        // The player tests rely on the tile for the tagged circle naming a related video that
        // plays in the small window.
        CircleDetailActivity a = detail(homeTile(COMEDY));
        // The home tile names v102 as the related video: it plays in the window.
        Pump.until("the related video", () -> playing("v102"));
        View window = a.findViewById(R.id.details_palyer_linear);
        // On failure the message prints whichever view holds the focus instead of the player
        // window.
        assertTrue(String.valueOf(a.getWindow().getDecorView().findFocus()), window.isFocused());

        // Clicking the first item of tag group 0 replaces the related video with that episode.
        click(item(tag(a, 0).getView(), 0));
        Pump.until("the picked episode", () -> playing("v101"));
        // Moving the clock 100 ms lets the rendering-start info scheduled at 1 ms fire before OK
        // is pressed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // OK on the window: full screen.
        ok(a, R.id.details_palyer_linear);
        assertTrue(PlayerSettings.getInstance(a).isFullVideo());
        assertEquals(View.GONE, a.findViewById(R.id.circle_details_top_linear).getVisibility());
        // Raw position read from the shadow player, so the seek checks compare what the player
        // itself holds.
        int at = last().getCurrentPositionRaw();
        Pump.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT seeks 10 000 ms forward; the 100 ms tolerance covers clock movement between the
        // key and the read.
        assertEquals(at + 10000, last().getCurrentPositionRaw(), 100);
        Pump.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(at, last().getCurrentPositionRaw(), 100);
        // CENTER toggles pause, and the next CENTER toggles it back, in full screen.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowMediaPlayer.State.PAUSED, last().getState());
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());

        // v101's video point at 30 s has no ad id: its back URL opens in the web overlay.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // Moving 31 s from about 0.1 s puts playback past v101's point at 30 s, which starts the
        // overlay service.
        Intent overlay = startedService("tv.huan.unity.service.WebViewService");
        assertEquals("http://epg.example/web/w1.html", overlay.getStringExtra("URL"));

        // DOWN: the play list; its last item plays.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // The play list is a PopupWindow, so it is fetched from the application shadow and not
        // from the activity's views.
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        // Position 2 is clicked as the list's last item; the player must switch to v103.
        click(item(list.getContentView(), 2));
        Pump.until("the last episode", () -> playing("v103"));
        // v103's point at 20 s has an ad id: the ad SDK has no ad, so the back URL opens, for v103.
        ShadowLooper.idleMainLooper(22, TimeUnit.SECONDS);
        // Moving 22 s puts v103 past its 20 s point. No ad comes back, so the same overlay service
        // starts with the point's back URL.
        Intent fallback = startedService("tv.huan.unity.service.WebViewService");
        assertEquals("http://epg.example/web/w2.html", fallback.getStringExtra("URL"));
        // The user agent passed to the overlay names the current video between bars, which shows
        // the point belongs to v103 and not to v101.
        assertTrue(fallback.getStringExtra("UserAgent"), fallback.getStringExtra("UserAgent").contains("|v103|"));

        // Back leaves full screen; at the end of the last episode the first plays again.
        Pump.key(a, KeyEvent.KEYCODE_BACK);
        // One Back only leaves full screen: the screen stays open and the top strip returns.
        assertFalse(PlayerSettings.getInstance(a).isFullVideo());
        assertEquals(View.VISIBLE, a.findViewById(R.id.circle_details_top_linear).getVisibility());
        // Moving 61 s passes the 60 s duration of the last episode; completion must wrap the play
        // list to its first item.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Pump.until("the first episode again", () -> playing("v101"));
        // After the wrap the fragment in video_fragment is again the group that holds v101.
        Fragment shown = a.getFragmentManager().findFragmentById(R.id.video_fragment);
        assertEquals("[第一期 开场, 第一期 小品]", Pump.texts(shown.getView()).toString());

        // OK on the episode playing: full screen; Back twice leaves it, then the screen.
        click(item(shown.getView(), 0));
        // Clicking the playing episode goes straight to full screen instead of restarting it.
        assertTrue(PlayerSettings.getInstance(a).isFullVideo());
        // The first Back leaves full screen, and only the second one finishes the screen.
        Pump.key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        Pump.key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void teleplayEpisodeOpensTheBrowserAppOrDownloadsIt() throws Exception {
        // Group 2 is the teleplay group. Its item 2 goes through an external app, first when the
        // app is absent and then when it is present.
        CircleDetailActivity a = detail(homeTile(COMEDY));
        Fragment f = tag(a, 2);
        Application app = RuntimeEnvironment.getApplication();

        // Not installed: the app's APK from GetThirdPartyConfig("dsj") is downloaded, then installed.
        click(item(f.getView(), 2));
        // A one-element array lets the polling lambda keep the intent it found, since a lambda may
        // only capture effectively final locals.
        Intent[] download = new Intent[1];
        // startedService consumes the queue as it searches, so the match has to be stored at the
        // moment it is found.
        Pump.until("the download", () -> (download[0] = startedService(DownloadService.class.getName())) != null);
        // Robolectric does not run started services, so the download service is built with the
        // captured intent and given one start command.
        Robolectric.buildService(DownloadService.class, download[0]).create().startCommand(0, 1);
        // peek leaves the intent queued, so the next line can take it.
        Pump.until("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("tvbrowser.apk"));

        // Registers a package with the app's name in the shadow package manager, so the next click
        // finds it installed.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.fanshi.tvbrowser";
        shadowOf(app.getPackageManager()).installPackage(browser);
        click(item(f.getView(), 2));
        // The click's idle already ran the launch, so no polling is needed before reading the
        // started activity.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.fanshi.tvbrowser", play.getPackage());
        assertEquals("qiguo://?variety/hl2017?ep=hl2017_3&from=huantv", play.getDataString());
    }

    @Test
    public void programmeReservationsFollowTheServer() throws Exception {
        // The whole series (the circle's contentType 1): row 0 reserves and cancels it.
        Intent intent = homeTile(COMEDY);
        // The first row of the programme group reserves the whole series, because this circle is
        // of content type 1.
        CircleDetailActivity a = detail(intent);
        Fragment f = tag(a, 3);
        click(item(f.getView(), 0));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Pump.texts(item(f.getView(), 0)).contains("取消预约"));
        // The match includes the JSON key and spacing that the stub server writes, so it only
        // matches the reservation field.
        Pump.until("the series reservation", () -> device().contains("\"wikiId\": \"58799e1035db5e5b3c8e6ae6\""));
        // Tab 2 of the user centre is the reservations list.
        View series = userCentre(2);
        Pump.until("my reservations", () -> Pump.texts(series).contains("欢乐喜剧人"));
        // A fresh screen must read the reservation back and show the cancel label on row 0.
        Fragment again = tag(detail(intent), 3);
        assertTrue(Pump.texts(item(again.getView(), 0)).contains("取消预约"));
        click(item(again.getView(), 0));
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        Pump.until("the series cancelled", () -> !device().contains("58799e1035db5e5b3c8e6ae6"));

        // One programme: a circle of another content type opened with its tags from outside.
        Intent outside = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tvunity://tv.huan.unity/circleDetail?contentId=c2&contentType=1&showWelcomePage=false"));
        // The deep link goes through OutsideSkipActivity, which forwards to the details screen;
        // the forwarded intent is taken from its shadow.
        OutsideSkipActivity skip = start(OutsideSkipActivity.class, outside);
        CircleDetailActivity b = detail(shadowOf(skip).getNextStartedActivity());
        Fragment programmes = tag(b, 1);
        View row = item(programmes.getView(), 0);
        assertTrue(Pump.texts(row).toString(), Pump.texts(row).contains("预约"));
        click(row);
        assertTrue(Pump.texts(row).contains("取消预约"));
        // A single programme is stored under its channel code, so the check looks for that key
        // instead of a wiki id.
        Pump.until("the programme reservation", () -> device().contains("\"channelCode\": \"cctv9\""));
        View programme = userCentre(2);
        Pump.until("my reservations", () -> Pump.texts(programme).contains("城市记忆"));
        click(row);
        assertTrue(Pump.texts(row).contains("预约"));
        Pump.until("the programme cancelled", () -> !device().contains("cctv9"));
        // Opened from outside, Back goes to the home screen.
        Pump.key(b, KeyEvent.KEYCODE_BACK);
        // The details screen was reached from outside, so Back finishes it and starts the home
        // screen.
        assertTrue(b.isFinishing());
        assertEquals(HomePageTwoActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stripsOpenTheirScreens() throws Exception {
        CircleDetailActivity a = detail(homeTile(COMEDY));
        ViewGroup welfare = (ViewGroup) a.findViewById(R.id.circle_details_welfare_linear);
        // The welfare strip holds two entries; the second one opens the web screen with its URL.
        assertEquals(2, welfare.getChildCount());
        welfare.getChildAt(1).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://epg.example/web/w1.html", web.getStringExtra("url"));

        // Item 1 of the atlas strip opens the picture screen at index 1.
        click(item(a.getWindow().getDecorView(), R.id.circle_details_atlas_recycleview, 1));
        Intent atlas = shadowOf(a).getNextStartedActivity();
        assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
        assertEquals(1, atlas.getIntExtra("pictureIndex", -1));

        click(item(a.getWindow().getDecorView(), R.id.circle_details_like_recycleview, 0));
        Intent liked = shadowOf(a).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), liked.getComponent().getClassName());
        // Item 0 of the "like" strip is circle c2, opened untagged; item 1 opens the special
        // videos screen.
        assertEquals("c2", liked.getStringExtra("contentId"));
        assertFalse(liked.getBooleanExtra("hasTag", true));
        click(item(a.getWindow().getDecorView(), R.id.circle_details_like_recycleview, 1));
        assertEquals(SpecialVideosActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(item(a.getWindow().getDecorView(), R.id.circle_details_info_recycleview, 1));
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topicsPosition", -1));
        // The topic intent from the strip is started as is, so the page loaded is the one the
        // strip chose.
        TopicActivity t = start(TopicActivity.class, topic);
        WebView page = (WebView) t.findViewById(R.id.forum_markdown_custom);
        Pump.until("the topic", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://epg.example/api/topic/t2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void historyReopensTheSameKindOfScreen() throws Exception {
        // Circles are visited in the order COMEDY, c2, c4; c4 is a circle-info screen.
        detail(homeTile(COMEDY));
        detail(homeTile("c2"));
        info(homeTile("c4"));
        View list = userCentre(0);
        // top now holds the user centre, and its shadow records the screens the history picks
        // start.
        Activity history = top.get();
        Pump.until("the history", () -> Pump.texts(list).contains("欢乐喜剧人"));
        // Newest first: each pick opens the screen the circle was seen in.
        String[] ids = {"c4", "c2", COMEDY};
        // The history is newest first, so index 0 is c4, which reopens in CircleInfoActivity.
        String[] screens = {CircleInfoActivity.class.getName(), CircleDetailActivity.class.getName(),
                CircleDetailActivity.class.getName()};
        // Only COMEDY carries tags, so only its reopen intent has hasTag true.
        boolean[] tagged = {false, false, true};
        for (int i = 0; i < ids.length; i++) {
            click(item(list, i));
            Intent reopen = shadowOf(history).getNextStartedActivity();
            assertEquals(ids[i], reopen.getStringExtra("contentId"));
            assertEquals(screens[i], reopen.getComponent().getClassName());
            assertEquals(tagged[i], reopen.getBooleanExtra("hasTag", false));
        }
    }

    @Test
    public void circleLeftBeforeItsAnswerLoadsWhenShownAgain() throws Exception {
        Intent intent = homeTile("c2");
        // The server's answers wait while the user goes home before the circle has come and back.
        PausedExecutorService answers = new PausedExecutorService();
        // AsyncTask work is held in a paused executor until runAll, so no answer can arrive while
        // the screen is left and shown again.
        ShadowPausedAsyncTask.overrideExecutor(answers);
        CircleDetailActivity a = start(CircleDetailActivity.class, intent);
        // The screen goes to the background and returns while every answer is still held.
        top.pause().stop();
        top.restart().resume();
        // The default executor is restored before the held work runs, so tasks started by the
        // answers run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        answers.runAll();
        Pump.until("the circle", () -> text(a, R.id.circle_details_protitle).length() > 0);
        Pump.until("the first video", () -> playing("v104"));
    }

    @Test
    public void circleWhoseVideoGroupsAreAllEmptyShowsNoVideo() throws Exception {
        // With its tags (contentType 1) and without (2).
        for (String contentType : new String[]{"1", "2"}) {
            // c6 has only empty video groups; it is opened from outside once with tags and once
            // without.
            Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("tvunity://tv.huan.unity/circleDetail?contentId=c6&contentType="
                    + contentType + "&showWelcomePage=false"));
            CircleDetailActivity a = detail(shadowOf(start(OutsideSkipActivity.class, outside)).getNextStartedActivity());
            assertEquals("城市记忆 预告", text(a, R.id.circle_details_protitle));
            // playList is read directly. It must be empty, and OK on the player window must then
            // show a toast instead of playing.
            assertTrue(a.playList.isEmpty());
            ok(a, R.id.details_palyer_linear);
            assertEquals("暂无视频播放", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void fullScreenVideoWithTwoPointsOpensTheReachedOneOnce() throws Exception {
        CircleDetailActivity a = detail(homeTile(COMEDY));
        click(item(tag(a, 0).getView(), 0));
        Pump.until("the picked episode", () -> playing("v101"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // v101 (play index 0) has a second point, at 50 s, after its point at 30 s.
        CircleDetailsFragment screen = ReflectionHelpers.getField(a, "mFragment");
        // Index 0 of the point list matches play index 0, which is v101.
        List<ListData> points = ReflectionHelpers.getField(screen, "videoPointList");
        // A second point at 50 s with an empty ad id. A tick near 30 s must not reach it.
        points.get(0).getVideoPoints().add(new Gson().fromJson("{\"time\": 50, \"adId\": \"\", \"url\": \"http://epg.example/web/w3.html\"}",
                VideoPointsBean.class));
        ok(a, R.id.details_palyer_linear);
        assertTrue(PlayerSettings.getInstance(a).isFullVideo());
        // Two progress ticks in second 30, as the player gives them (a player left running by an
        // earlier case of this class can take the place of this one's ticks).
        screen.seekTime(30100, 30100, 60000);
        // The ticks are sent directly to the fragment instead of coming from the player. Both fall
        // within second 30, so the 30 s point could fire twice.
        screen.seekTime(30600, 30600, 60000);
        // The first started overlay must carry the 30 s point's URL.
        assertEquals("http://epg.example/web/w1.html", startedService(WEB_OVERLAY).getStringExtra("URL"));
        // No second overlay may follow: the second tick must not reopen the 30 s point, and the 50
        // s point has not been reached.
        assertNull(startedService(WEB_OVERLAY));
    }

    @Test
    public void networkBackJustBeforeTheCircleClosesReplaysNothing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            i.scheduleInfoAtOffset(1, 3, 0);
            // the network drops 2 s in
            i.scheduleErrorAtOffset(2000, -10000, 0);
            // Rendering starts at 1 ms as in setUp, and the error scheduled at 2000 ms stands in
            // for the dropped network.
            return i;
        });
        detail(homeTile("c2"));
        Pump.until("the first video", () -> playing("v104"));
        // Moving 3 s puts playback past the error at 2 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // the network is back, and the screen closes before the replay 5 s later
        EventBus.getDefault().post(new TagListMessageEvent(2, "the net ok!"));
        // The count of players before closing; a replay after destroy would create another one.
        int made = players.size();
        // The screen is destroyed before the replay runs; 6 s passes the replay's 5 s delay.
        top.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(made, players.size());
    }

    @Test
    public void reservationsTheServerRefusesAreUndoneWithItsReason() throws Exception {
        // The series, reserved meanwhile from elsewhere: the server refuses it again.
        CircleDetailActivity a = detail(homeTile(COMEDY));
        // The tests below set up the refusal by reserving directly through HuanApi before the user
        // presses the row.
        Fragment series = tag(a, 3);
        Program first = a.tagProgramList.get(0);
        // Direct reservation through the API, so the server already holds the series when the row
        // is pressed.
        HuanApi.getInstance().setOrderWikiByUser(first.getChannelCode(), first.getWikiId());
        click(item(series.getView(), 0));
        // Waits for the refusal toast; the row must then go back to its plain reserve label.
        Pump.until("the refusal", () -> "已预约".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Pump.texts(item(series.getView(), 0)).contains("预约追剧"));
        assertEquals(0, a.tagProgramList.get(1).getIsAttention());
        // Removes the direct reservation, so tests that run later find the server without it.
        HuanApi.getInstance().cancelOrderWikiByUser(first.getChannelCode(), first.getWikiId());

        // One programme likewise.
        Intent outside = new Intent(Intent.ACTION_VIEW,
                Uri.parse("tvunity://tv.huan.unity/circleDetail?contentId=c2&contentType=1&showWelcomePage=false"));
        CircleDetailActivity b = detail(shadowOf(start(OutsideSkipActivity.class, outside)).getNextStartedActivity());
        Fragment programmes = tag(b, 1);
        Program p = b.tagProgramList.get(0);
        // A programme is reserved by channel, name, start time and episode, so the refusal applies
        // to this exact row.
        HuanApi.getInstance().setOrderProgramByUser(p.getChannelCode(), p.getProgramName(), p.getProgramStartTime(), p.getEpisode());
        click(item(programmes.getView(), 0));
        Pump.until("the refusal", () -> "已预约".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Pump.texts(item(programmes.getView(), 0)).contains("取消预约"));
        // The refused programme keeps its attention flag at 0.
        assertEquals(0, p.getIsAttention());
        // Cancels with channel and start time, which restores the server for later tests.
        HuanApi.getInstance().cancelOrderProgramByUser(p.getChannelCode(), p.getProgramStartTime());
    }

    // ------------------------------------------------------------------ CircleInfoActivity

    @Test
    public void circleInfoShowsTopicsJoinsAndOpensATopic() throws Exception {
        Intent intent = homeTile("c4");
        assertEquals(CircleInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The c4 tile opens CircleInfoActivity; info() waits until its title is filled.
        CircleInfoActivity a = info(intent);
        assertEquals("山河纪录片专辑", text(a, R.id.circle_info_title));
        ImageView cover = (ImageView) a.findViewById(R.id.circle_info_img_bg);
        Pump.until("the cover", () -> cover.getDrawable() != null);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.circle_info_recycleview);
        // The topic grid has two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("[第一集：江河, 第二集：山川]", Pump.texts(grid).toString());

        ok(a, R.id.circle_info_follow);
        assertEquals("已加入", text(a, R.id.circle_info_follow_tag));
        // The id is matched with its quotes, so a longer id that contains c4 cannot satisfy the
        // check.
        Pump.until("the join", () -> device().contains("\"c4\""));
        ok(a, R.id.circle_info_follow);
        assertEquals("加入", text(a, R.id.circle_info_follow_tag));
        Pump.until("the leave", () -> !device().contains("\"c4\""));

        // Item 1 of the topic grid starts TopicActivity at topic position 1.
        click(item(a.getWindow().getDecorView(), R.id.circle_info_recycleview, 1));
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topicsPosition", -1));
        // Every history entry for c4 must be stored with content type 4; entries for other circles
        // are skipped.
        for (DetailsHistoryTable seen : DetailsHistoryDao.getInstance(a).getOrderHistoryList()) {
            if ("c4".equals(seen.getContentId())) {
                assertEquals(4, seen.getContentType());
            }
        }
    }

    // ------------------------------------------------------------------ TopicActivity

    @Test
    public void topicPagesThroughTheListAndLikes() throws Exception {
        CircleInfoActivity circle = info(homeTile("c4"));
        click(item(circle.getWindow().getDecorView(), R.id.circle_info_recycleview, 1));
        // The intent the grid started is used as is, so the topic shown is the one the grid chose.
        TopicActivity a = start(TopicActivity.class, shadowOf(circle).getNextStartedActivity());
        WebView page = (WebView) a.findViewById(R.id.forum_markdown_custom);
        // Item 1 of c4's grid loads topic t4.
        Pump.until("t4", () -> "http://epg.example/api/topic/t4".equals(shadowOf(page).getLastLoadedUrl()));
        // The web engine finishes the page: it and the like bar show.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The like bar shows only once onPageFinished has been called; the shadow WebView never
        // calls it by itself, which is why the test invokes the client.
        assertEquals(View.VISIBLE, a.findViewById(R.id.forum_praise).getVisibility());
        // Counts are the server's, which counts every device's likes.
        final int likes = Integer.parseInt(text(a, R.id.forum_like));

        // RIGHT at the last topic wraps to t3, and LEFT wraps back to t4; the like count is
        // unchanged after paging.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        Pump.until("t3 after the last", () -> "http://epg.example/api/topic/t3".equals(shadowOf(page).getLastLoadedUrl()));
        Pump.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        Pump.until("t4 before the first", () -> "http://epg.example/api/topic/t4".equals(shadowOf(page).getLastLoadedUrl()));
        assertEquals(String.valueOf(likes), text(a, R.id.forum_like));

        ImageView heart = (ImageView) a.findViewById(R.id.forum_like_heart);
        // The shadow drawable's source resource id tells the white heart from the red one.
        assertEquals(R.mipmap.heart_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // CENTER likes and the count rises by one; a second CENTER unlikes and the count returns
        // to its value before the like.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Pump.until("the like", () -> String.valueOf(likes + 1).equals(text(a, R.id.forum_like)));
        assertEquals(R.mipmap.heart_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Pump.until("the unlike", () -> String.valueOf(likes).equals(text(a, R.id.forum_like)));
        assertEquals(R.mipmap.heart_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void topicLeftWhileLoadingShowsOnReturn() throws Exception {
        // the server's answers wait until the test lets them through
        PausedExecutorService server = new PausedExecutorService();
        // Answers are held here too, so the topic's request is still pending when the screen
        // stops.
        ShadowPausedAsyncTask.overrideExecutor(server);
        TopicActivity a = start(TopicActivity.class, new Intent().putExtra("topicsId", "t4"));
        top.pause().stop();
        // The first batch is released while the screen is stopped.
        server.runAll();
        // The screen comes back with restart, start and resume.
        top.restart().start().resume();
        // A second release runs any work queued on return; t4 must then load.
        server.runAll();
        WebView page = (WebView) a.findViewById(R.id.forum_markdown_custom);
        Pump.until("t4", () -> "http://epg.example/api/topic/t4".equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void topicOfAnEmptyListSaysNoData() throws Exception {
        // An empty contentsList makes the screen show its no-data view.
        TopicActivity a = start(TopicActivity.class, new Intent().putExtra("contentsList", new ArrayList<Content>()));
        final View none = a.findViewById(R.id.forum_nodata);
        Pump.until("the no-data text", () -> none.getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------------------------ AtlasActivity

    @Test
    public void atlasShowsPicturesWithCaptionsAndWraps() throws Exception {
        CircleDetailActivity circle = detail(homeTile(COMEDY));
        click(item(circle.getWindow().getDecorView(), R.id.circle_details_atlas_recycleview, 1));
        AtlasActivity a = start(AtlasActivity.class, shadowOf(circle).getNextStartedActivity());
        ImageSwitcher pictures = (ImageSwitcher) a.findViewById(R.id.imageSwicher);
        assertEquals("演员合影", text(a, R.id.atlas_text_name));
        Pump.until("the picture", () -> ((ImageView) pictures.getCurrentView()).getDrawable() != null);
        // The focus is put on the switcher, so the D-pad keys go to it.
        pictures.requestFocus();
        Pump.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT moves to the next picture and its caption; LEFT at the first picture wraps to the
        // one after it.
        assertEquals("舞台全景", text(a, R.id.atlas_text_name));
        Pump.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("演员合影", text(a, R.id.atlas_text_name));
        Pump.key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("舞台全景", text(a, R.id.atlas_text_name));

        // The home screen's picture ad: its one picture, no caption, no arrows.
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), AtlasActivity.class).putExtra("adUrl", "http://epg.example/pic/ad_atlas.png");
        // With only adUrl the screen shows that one picture; the caption is gone and the left
        // arrow is invisible.
        AtlasActivity single = start(AtlasActivity.class, ad);
        ImageSwitcher one = (ImageSwitcher) single.findViewById(R.id.imageSwicher);
        Pump.until("the ad picture", () -> ((ImageView) one.getCurrentView()).getDrawable() != null);
        assertEquals(View.GONE, single.findViewById(R.id.atlas_text_name).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.atlas_left).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Opens a screen as the system does when it is started: the screen shown before it is paused
     * and stopped.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A screen already finishing, for example after Back, is not paused or stopped again.
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        // The window is shown before the screen's own work can answer, as the system shows it
        // in the same step as the resume.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).create().visible()
                .start().postCreate(null).resume().windowFocusChanged(true);
        // The new controller replaces the old one, so the next start() and the tests act on this
        // screen.
        top = c;
        return c.get();
    }

    /** The intent the home screen builds when its tile for contentId is clicked. */
    @SuppressWarnings("unchecked")
    private static Intent homeTile(String contentId) throws Exception {
        // A new home screen is started for every tile, so each click comes from a freshly loaded
        // home page.
        HomePageTwoActivity home = start(HomePageTwoActivity.class, new Intent());
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // againAddDataList is private, so reflection reads the tiles in the order of the grid's
        // positions.
        Field f = HomePageTwoActivity.class.getDeclaredField("againAddDataList");
        f.setAccessible(true);
        List<Layout> tiles = (List<Layout>) f.get(home);
        for (int i = 0; i < tiles.size(); i++) {
            Config config = tiles.get(i).getConfig();
            // Tiles without config, and ad tiles with the same content id (isAd == 1), are passed
            // over. The first real tile wins.
            if (config != null && contentId.equals(config.getContentId()) && config.getIsAd() != 1) {
                // The grid only binds holders for visible positions, so the tile is scrolled in
                // and the layout idled before the holder is looked up.
                grid.scrollToPosition(i);
                ShadowLooper.idleMainLooper();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Fails the test when the home page has no tile for the id.
        throw new AssertionError("no tile " + contentId);
    }

    private static CircleDetailActivity detail(Intent intent) throws Exception {
        CircleDetailActivity a = start(CircleDetailActivity.class, intent);
        // A non-empty title marks the moment the circle's answer has been applied.
        Pump.until("the circle", () -> text(a, R.id.circle_details_protitle).length() > 0);
        return a;
    }

    private static CircleInfoActivity info(Intent intent) throws Exception {
        CircleInfoActivity a = start(CircleInfoActivity.class, intent);
        Pump.until("the circle info", () -> text(a, R.id.circle_info_title).length() > 0);
        return a;
    }

    /** Selects tag group i, as the focus moving onto it does, and gives the fragment it shows. */
    private static Fragment tag(CircleDetailActivity a, int i) {
        // Requesting focus on the item's main view is what switches the group; idling lets the
        // fragment transaction run.
        item(a.getWindow().getDecorView(), R.id.circle_details_tag_recycleview, i)
                .findViewById(R.id.details_video_tag_item_main).requestFocus();
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(R.id.video_fragment);
    }

    /** The user centre's list: 0 history, 1 my follows, 2 my reservations. */
    private static View userCentre(int tag) {
        // The tag extra picks the list: 0 is history, 1 is follows, 2 is reservations.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHistoryOrderActivity.class).putExtra("tag", tag);
        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, intent);
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.user_fragment);
    }

    private static RecyclerView findList(View v) {
        // Takes the first visible RecyclerView that Pump.find meets, so hidden lists under the
        // same root are skipped.
        return (RecyclerView) Pump.find(v, r -> r instanceof RecyclerView && r.getVisibility() == View.VISIBLE);
    }

    /** The next service started with this class name, passing over others. */
    private static Intent startedService(String className) {
        Intent started;
        // Services that do not match are taken off the queue and lost, so a later call cannot see
        // them.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (className.equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        // null once the queue is empty, which is what the test of a single overlay relies on.
        return null;
    }

    private static View item(View root, int listId, int position) {
        return item(root.findViewById(listId), position);
    }

    private static View item(View list, int position) {
        RecyclerView rv = findList(list);
        // Scrolling and idling make the holder exist; the assertion fails when the position is
        // still unbound.
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no item " + position, holder);
        return holder.itemView;
    }

    /**
     * Idling after the click runs the work it posted, so the next line sees its effect.
     */
    private static void click(View itemView) {
        itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** OK on the view, as the remote sends it when the focus is there. */
    private static void ok(Activity a, int id) {
        // The focus is set first, because the screen handles CENTER according to the focused view.
        a.findViewById(id).requestFocus();
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Assumes the id names a TextView; any other view makes the cast throw.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Throws when no player has been created yet; playing() checks the list is empty before it
     * calls this.
     */
    private ShadowMediaPlayer last() {
        return players.get(players.size() - 1);
    }

    /** Whether the video with this id is the one the player plays now. */
    private boolean playing(String id) {
        // A match needs both the video's URL as the data source and the STARTED state; a prepared
        // or paused player does not count.
        return !players.isEmpty()
                && DataSource.toDataSource("http://epg.example/video/" + id + ".mp4").equals(last().getDataSource())
                && last().getState() == ShadowMediaPlayer.State.STARTED;
    }

    /** What the server holds for this device. */
    private static String device() throws Exception {
        // The server keys its record by this device's UUID, the same one the app sends.
        String uuid = DeviceUtils.getUUID(RuntimeEnvironment.getApplication());
        try (InputStream in = new URL("http://epg.example/api/device/" + uuid).openStream()) {
            // The \A delimiter makes the scanner return the whole response as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.FileNotFoundException e) {
            // HttpURLConnection throws FileNotFoundException on a 404, so a device without a
            // record reads as an empty string.
            return "";
        }
    }
}
