/*
 * Drives the older home, tertiary home, theme and details screens under Robolectric, against a
 * stub HTTP server that startServer brings up before the class runs. Each test builds an activity
 * from a bare or extra-bearing intent and waits with Pump.until until its asynchronous load shows
 * on screen. It then clicks rows or sends keys and reads the intent or service start that the
 * Robolectric shadows recorded. Some tests give AsyncTask a PausedExecutorService, so server
 * answers arrive only after the screen has been stopped; they check that results delivered
 * off-screen still show on return. Shared statics such as Constant.DEFAULT_URL and the default
 * time zone are changed only inside try/finally, so later tests see them restored.
 */
package tv.huan.unity.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.service.OrderRemindService;
import tv.huan.unity.statistic.StatisticalService;
import tv.huan.unity.ui.adapter.HomeRecommendedAdapter;
import tv.huan.unity.ui.adapter.SpecialAdapter;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.Futils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the earlier versions, each started by an explicit intent as another app would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlierScreensTest {

    /**
     * Every screen here reads from the stub server, so it must be running before the first
     * activity is built; doing it once per class avoids a start per test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /**
     * A full press, down then up, goes through the activity's dispatch, so the focused view and
     * the activity's own key handling both see it. Sending both halves lets a handler that reacts
     * to either one fire.
     */
    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Clicks the view and tells which screen it opened with the given extra. */
    private static String opens(Activity a, View v, String extra) {
        // The click's target is read back from the activity shadow, not from a real start.
        v.performClick();
        // getNextStartedActivity also removes the recorded intent, so consecutive calls each see
        // only the screen their own click opened; a click that starts nothing leaves next null and
        // the next line throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        // The short class name is relative to the app package, so removing ".ui.activity." turns
        // it into the bare class name; e.g. a topic row gives "TopicActivity t2".
        return next.getComponent().getShortClassName().replace(".ui.activity.", "") + " " + next.getExtras().get(extra);
    }

    private static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a position that is not laid out, so callers
        // first wait for the list's child count before using this.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView v) {
        // The Robolectric shadow remembers which resource the drawable was inflated from, so tests
        // compare R.mipmap ids instead of bitmaps.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homePageRowsOpenByTypeAndBackAsksToQuit() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the screen's loads are
        // already requested when this returns.
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup().get();
        final RecyclerView recommends = (RecyclerView) a.findViewById(R.id.homepage_recycler);
        final RecyclerView hots = (RecyclerView) a.findViewById(R.id.home_topic_recycler);
        // Both the adapters' item counts and the attached child counts must reach 3; item() below
        // needs bound view holders, not just data.
        Pump.until("the hot topics", () -> recommends.getAdapter().getItemCount() == 3 && recommends.getChildCount() == 3
                && hots.getAdapter().getItemCount() == 3 && hots.getChildCount() == 3);

        // Each row's type picks its target screen and the extra that carries its id or address, so
        // the extra name checked differs per row.
        assertEquals("CircleDetailActivity 58ac19263fc9e2222f1ce193", opens(a, item(recommends, 0), "contentId"));
        assertEquals("TopicActivity t2", opens(a, item(recommends, 1), "topicsId"));
        assertEquals("FullVideoActivity http://epg.example/video/v106.mp4", opens(a, item(recommends, 2), "videoUrl"));
        assertEquals("SpecialActivity 58be75bf3fc9e2549716ddc4", opens(a, item(hots, 0), "contentId"));
        assertEquals("SpecialVideosActivity th3", opens(a, item(hots, 1), "contentId"));
        assertEquals("WebViewActivity http://epg.example/web/w1.html", opens(a, item(hots, 2), "url"));
        // a row reused for an item without a tag drops the tag it showed
        HomeRecommendedAdapter.SimpleViewHolder reused =
                (HomeRecommendedAdapter.SimpleViewHolder) recommends.findViewHolderForAdapterPosition(0);
        // The first recommended row's image view holds the tag "热" in a private field, read by
        // reflection.
        assertEquals("热", ReflectionHelpers.getField(reused.mHomeImg, "tagText"));
        ((HomeRecommendedAdapter) recommends.getAdapter()).onBindViewHolder(reused, 1);
        assertNull(ReflectionHelpers.getField(reused.mHomeImg, "tagText"));
        // The two top buttons pass their screen title as the extra.
        assertEquals("UserActivity 我的预约", opens(a, a.findViewById(R.id.home_my_img), "title"));
        assertEquals("MyMessageActivity 我的消息", opens(a, a.findViewById(R.id.home_message_img), "title"));

        // Back asks; OK sends the app state at once and the app exits
        key(a, KeyEvent.KEYCODE_BACK);
        // The dialog Back opens is the latest one Robolectric recorded; it must be a showing
        // QuitDialog.
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitDialog && quit.isShowing());
        quit.findViewById(R.id.quit_dialog_ok).performClick();
        // The report service is looked up on the application's shadow, where this test reads
        // started services.
        Intent report = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(StatisticalService.class.getName(), report.getComponent().getClassName());
        // Priority 1 is the value the OK path puts on the report; 0 here would mean the extra is
        // missing.
        assertEquals(1, report.getIntExtra("priority", 0));
        // handleIntent runs the service's work on the test thread; only after that is the activity
        // checked to be finishing.
        Robolectric.buildIntentService(StatisticalService.class, report).create().handleIntent();
        assertTrue(a.isFinishing());
    }

    /**
     * Uses Constant.DEFAULT_URL to point the screen at a failing path first, then at the working
     * API.
     */
    @Test
    public void tertiaryHomeReloadsMenusTurnsPagesAndShowsClockAndNetwork() throws Exception {
        // the server is down: a failure, and a reload that fails again, leave the reload button focused
        Constant.DEFAULT_URL = "http://epg.example/down";
        HomePageTertiaryActivity a;
        final View failed;
        View reload;
        // The finally block puts the API address back even if an assertion fails, because the
        // static field outlives this test.
        try {
            a = Robolectric.buildActivity(HomePageTertiaryActivity.class, new Intent()).setup().get();
            failed = a.findViewById(R.id.nodata);
            Pump.until("the failure", () -> failed.getVisibility() == View.VISIBLE);
            reload = a.findViewById(R.id.re_loadding);
            reload.performClick();
            // The reload click hides the failure view at once, before any answer arrives; only the
            // later failure shows it again.
            assertEquals(View.GONE, failed.getVisibility());
            Pump.until("the second failure", () -> failed.getVisibility() == View.VISIBLE);
            // After a second failure the focus stays on the reload button, so the remote's OK can
            // retry at once.
            assertTrue(reload.isFocused());
        } finally {
            Constant.DEFAULT_URL = "http://epg.example/api";
        }
        // With the address restored, this reload reaches the working stub.
        reload.performClick();
        final RecyclerView menus = (RecyclerView) a.findViewById(R.id.rv_left);
        Pump.until("the menus", () -> menus.getChildCount() == 4);
        assertEquals(View.GONE, failed.getVisibility());
        // Pump.texts collects the text shown in each attached row, in order.
        assertEquals(Arrays.asList("精选", "综艺", "纪录片", "萌宠"), Pump.texts(menus));

        // one page a menu; picking a menu turns the page
        ViewPager pages = (ViewPager) a.findViewById(R.id.vvp_right);
        // One page per menu, so four menus give four pages.
        assertEquals(4, pages.getAdapter().getCount());
        // Focus alone, without a click, turns the pager to the focused menu's index.
        menus.getChildAt(2).requestFocus();
        assertEquals(2, pages.getCurrentItem());
        // DPAD_DOWN moves the focus from menu 2 to menu 3, and the page follows.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, pages.getCurrentItem());

        // the clock follows the time ticks (here after a time zone change), the network state the connectivity changes
        String before = text(a, R.id.tv_time);
        TimeZone zone = TimeZone.getDefault();
        // 19800000 ms is +5:30. A default already at +5:30 switches to UTC, any other switches to
        // +5:30, so the local HH:mm text must differ from before.
        TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 19800000 ? "UTC" : "Asia/Kolkata"));
        try {
            // The tick is sent and the main looper idled inside the try, so the receiver formats
            // the time before the finally block restores the zone.
            a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            ShadowLooper.idleMainLooper();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(text(a, R.id.tv_time).matches("\\d\\d:\\d\\d"));
        assertFalse(before.equals(text(a, R.id.tv_time)));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is shown as "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("wifi", text(a, R.id.tv_network_status));
        // With no active network at all, the label becomes "disconnected".
        shadowOf(cm).setActiveNetworkInfo(null);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("disconnected", text(a, R.id.tv_network_status));
    }

    @Test
    public void specialShowsTheThemeWithItsCachedBackgroundAndOpensItems() throws Exception {
        // This content id is the theme the stub serves with two items and a background picture.
        SpecialActivity a = Robolectric.buildActivity(SpecialActivity.class,
                new Intent().putExtra("contentId", "58be75bf3fc9e2549716ddc4")).setup().get();
        final RecyclerView items = (RecyclerView) a.findViewById(R.id.special_recycleview);
        final ImageView background = (ImageView) a.findViewById(R.id.special_img_bg);
        // The wait covers both the rows and the background image, since the cache check below
        // needs the picture written.
        Pump.until("the theme", () -> items.getChildCount() == 2 && background.getDrawable() != null);
        assertEquals("喜剧精选", text(a, R.id.special_title));
        // The background is kept as a single file in the "unityCache" cache directory.
        assertEquals(1, FileUtils.getCache("unityCache").list().length);
        List<String> shown = Pump.texts(items);
        // The list is the failure message, so a mismatch shows what was on screen.
        assertTrue(shown.toString(), shown.contains("欢乐喜剧人") && shown.contains("城市记忆"));
        assertEquals("DetailsActivity c2", opens(a, item(items, 1), "contentId"));
        // the same rows rebound as a theme of type 2 show no subtitle
        SpecialAdapter adapter = (SpecialAdapter) items.getAdapter();
        // The adapter is fed its own private list again, with type 2 instead of the theme's type;
        // the notify and the looper idle make the rows rebind before the check.
        adapter.setList(ReflectionHelpers.getField(adapter, "list"), 2);
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, item(items, 0).findViewById(R.id.special_item_introduction).getVisibility());

        // a theme of topics opens the topic at that position
        SpecialActivity topics = Robolectric.buildActivity(SpecialActivity.class, new Intent().putExtra("contentId", "th2")).setup().get();
        final RecyclerView topicItems = (RecyclerView) topics.findViewById(R.id.special_recycleview);
        Pump.until("the topics", () -> topicItems.getChildCount() == 2);
        item(topicItems, 1).performClick();
        Intent next = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("topicsPosition", -1));
        assertEquals(2, ((List<?>) next.getSerializableExtra("contentsList")).size());
    }

    @Test
    public void specialLeftWhileLoadingShowsTheThemeOnReturn() throws Exception {
        // the server's answers wait until the test lets them through
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<SpecialActivity> c = Robolectric.buildActivity(SpecialActivity.class,
                new Intent().putExtra("contentId", "58be75bf3fc9e2549716ddc4")).setup();
        // The screen is paused and stopped before any answer arrives.
        c.pause().stop();
        // runAll delivers every queued answer while the screen is stopped.
        server.runAll();
        // restart, start and resume bring the screen back, and the theme must then appear from the
        // answer it got while hidden.
        c.restart().start().resume();
        final RecyclerView items = (RecyclerView) c.get().findViewById(R.id.special_recycleview);
        Pump.until("the theme", () -> items.getChildCount() == 2);
        assertEquals("喜剧精选", text(c.get(), R.id.special_title));
    }

    @Test
    public void detailsPagesRowsByFiveReservesProgrammesAndOpensItems() throws Exception {
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("contentId", "c5")).setup().get();
        final RecyclerView videos = (RecyclerView) a.findViewById(R.id.details_video_recycler);
        final RecyclerView photos = (RecyclerView) a.findViewById(R.id.details_viewpager_photo_album);
        final RecyclerView programmes = (RecyclerView) a.findViewById(R.id.details_programme_recyclerview);
        final ImageView poster = (ImageView) a.findViewById(R.id.details_film_posterimg);
        // Two programmes and the poster mark the whole album as loaded.
        Pump.until("the album", () -> programmes.getChildCount() == 2 && poster.getDrawable() != null);

        // 7 videos: RIGHT on the heading turns to 6-7, a second key within 400 ms is ignored, LEFT turns back
        TextView videoPage = (TextView) a.findViewById(R.id.details_video_textset);
        // Headings show the range of the page: 7 videos at 5 a page give "1-5", then "6-7", the
        // end being capped at the count.
        assertEquals("1-5", videoPage.getText().toString());
        assertTrue(videoPage.requestFocus());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("6-7", videoPage.getText().toString());
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        // The LEFT sent right after RIGHT falls inside 400 ms and changes nothing.
        assertEquals("6-7", videoPage.getText().toString());
        // Advancing the looper clock 400 ms ends the pause, so the next LEFT turns back to "1-5".
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("1-5", videoPage.getText().toString());
        // 6 photos
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        TextView photoPage = (TextView) a.findViewById(R.id.details_photo_textset);
        assertTrue(photoPage.requestFocus());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("6-6", photoPage.getText().toString());

        // Clicking the sixth video opens the player at that position. It also leaves the clicked
        // item in the static Futils.data, whose title is checked.
        item(videos, 5).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullVideoActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(5, full.getIntExtra("videoPosition", -1));
        assertEquals("城市记忆 特辑", Futils.data.getTitle());
        item(photos, 5).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AtlasActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(5, album.getIntExtra("pictureIndex", -1));
        assertEquals(6, ((List<?>) album.getSerializableExtra("imagesList")).size());

        // OK on a programme reserves it locally under the album's title and starts the reminder; OK again cancels
        DetailsProgrammeDao dao = DetailsProgrammeDao.getInstance(RuntimeEnvironment.getApplication());
        int reserved = dao.getOrderProgramList().size();
        View programme = item(programmes, 0);
        // the horizontal list fixes each programme's width
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.details_item_programme_width_160),
                programme.getLayoutParams().width);
        ImageView mark = (ImageView) programme.findViewById(R.id.details_item_programme_subscribe);
        // The mark starts as the not-reserved picture.
        assertEquals(R.mipmap.details_subscribe, resId(mark));
        // One click toggles: a toast, the reserved picture, one new row at the end of the list and
        // a start of the reminder service.
        programme.performClick();
        assertEquals(a.getString(R.string.details_order_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.details_already_subscribe, resId(mark));
        List<DetailsProgrammeTable> rows = dao.getOrderProgramList();
        assertEquals(reserved + 1, rows.size());
        DetailsProgrammeTable row = rows.get(rows.size() - 1);
        // The stored row joins the channel code, the channel name and the programme title taken
        // from the album.
        assertEquals("cctv9 CCTV-9 纪录 城市记忆 特辑", row.getChannelCode() + " " + row.getChannelName() + " " + row.getProgramTitle());
        assertEquals(OrderRemindService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        // A second click reverses it: the cancel toast, the first picture, the old count, and the
        // reminder service is started again.
        programme.performClick();
        assertEquals(a.getString(R.string.details_cancle_order_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.details_subscribe, resId(mark));
        assertEquals(reserved, dao.getOrderProgramList().size());
        assertEquals(OrderRemindService.class.getName(),
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());

        // Each welfare child maps its type to a screen: a theme, a theme's videos, or a web page.
        ViewGroup welfare = (ViewGroup) a.findViewById(R.id.details_welfare);
        assertEquals("SpecialActivity 58be75bf3fc9e2549716ddc4", opens(a, welfare.getChildAt(0), "contentId"));
        assertEquals("SpecialVideoActivity th3", opens(a, welfare.getChildAt(1), "contentId"));
        assertEquals("WebViewActivity http://epg.example/web/w2.html", opens(a, welfare.getChildAt(2), "url"));
        RecyclerView topics = (RecyclerView) a.findViewById(R.id.details_recyclerview_hottopics);
        // Clicking the second hot topic opens TopicActivity at position 1.
        item(topics, 1).performClick();
        Intent topic = shadowOf(a).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topicsPosition", -1));
    }

    @Test
    public void homePageAndDetailsLeftWhileLoadingLoadWhenShownAgain() throws Exception {
        // the server's answers wait until the screens have been left and shown again
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, new Intent()).setup();
        // Unlike the theme test, the screen is restarted before any answer is run.
        home.pause().stop().start().resume();
        final RecyclerView recommends = (RecyclerView) home.get().findViewById(R.id.homepage_recycler);
        // runAll always returns a count of zero or more, so the first test in the condition is
        // always true. It is there for its side effect: every poll drains requests queued since
        // the last one, including any sent on resume.
        Pump.until("the hot topics", () -> server.runAll() >= 0 && recommends.getAdapter().getItemCount() == 3);

        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("contentId", "c5")).setup();
        // The same left-and-returned sequence is used for the details screen.
        details.pause().stop().start().resume();
        final RecyclerView programmes = (RecyclerView) details.get().findViewById(R.id.details_programme_recyclerview);
        Pump.until("the album", () -> server.runAll() >= 0 && programmes.getChildCount() == 2);
        // After the album loads, the loading view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, details.get().findViewById(R.id.details_loadding_view).getVisibility());
    }

    @Test
    public void detailsWelfareOfAnotherKindOpensNothing() {
        // The screen is built with no contentId; only the click handler is exercised.
        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, new Intent()).setup().get();
        // the stub serves welfare of types 5 (themes 1-3) and 9 only: the click's handler is called as a
        // welfare item of type 4, and of type 5 with theme 4, would call it
        ReflectionHelpers.callInstanceMethod(a, "welfareItemOnClick", ClassParameter.from(int.class, 4),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "w3"),
                ClassParameter.from(String.class, "http://epg.example/web/w3.html"));
        // Type 5 with theme 4 falls outside the themes 1-3 the stub serves.
        ReflectionHelpers.callInstanceMethod(a, "welfareItemOnClick", ClassParameter.from(int.class, 5),
                ClassParameter.from(int.class, 4), ClassParameter.from(String.class, "th3"),
                ClassParameter.from(String.class, ""));
        // Neither call may start a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
