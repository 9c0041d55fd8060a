/*
 * Opens the browse screens from the intents the home screen's tiles start, or from intents built
 * by hand, and checks what each screen shows and which screen each item opens. Routes turn started
 * intents into short strings: the screen's simple name plus the extras that choose what it opens.
 * Pump drives the looper while loads run. page and grid find a ViewPager's page fragments by the
 * tag FragmentPagerAdapter gives them. Exposure pings are counted on the stub server before and
 * after, because its counts grow over the whole run. Constant.DEFAULT_URL is static, so tests that
 * point it at a failing address rely on the @After method to restore it.
 */
package tv.huan.unity.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.util.Futils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browse screens as a user reaches them from the home screen: a subject, all categories with
 * one grid a category, the hot list and web pages; each screen's reload after a failed load; and the
 * rule by item type that a subject and a category grid share with the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    /**
     * Read once when the class loads, before any test changes it, so restoreServer always has the
     * working address.
     */
    private static final String API = Constant.DEFAULT_URL;

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @After
    public void restoreServer() {
        // Runs even when a test fails, so a test that left the base URL on a failing address does
        // not break the tests after it.
        Constant.DEFAULT_URL = API;
    }

    @Test
    public void subjectShowsItsContentsInTwoRowsOrOneAndPingsItsExposure() throws Exception {
        // The server's count may already include pings from earlier tests, so the test only checks
        // that it rises above this value.
        int pinged = pings("s2");
        // Takes the intent exactly as the home screen's s2 tile builds it, extras included.
        CircleSpecialActivity subject = start(CircleSpecialActivity.class, fromHome("CircleSpecialActivity s2"));
        final RecyclerView grid = (RecyclerView) subject.findViewById(R.id.circle_special_recycleview);
        Pump.until("the subject", () -> grid.getChildCount() > 0);
        assertEquals("圈子大全", text(subject, R.id.circle_special_title));
        // s2 is opened with isSingle false and lays out in 2 columns; the nested s1 below is
        // opened with isSingle true and uses 1.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(8, grid.getAdapter().getItemCount());
        Pump.until("focus on the first item", () -> grid.getChildAt(0).hasFocus());
        Pump.until("the subject's exposure ping", () -> pings("s2") > pinged);
        final ImageView background = (ImageView) subject.findViewById(R.id.circle_special_img_bg);
        Pump.until("the subject's background", () -> background.getDrawable() != null);

        // Item 5 of s2 leads to "CircleSpecialActivity s1 single" (see
        // subjectAndCategoryGridOpenAnItemByItsType), so the nested screen is a single-row
        // subject.
        CircleSpecialActivity nested = start(CircleSpecialActivity.class, click(subject, grid, 5));
        final RecyclerView row = (RecyclerView) nested.findViewById(R.id.circle_special_recycleview);
        Pump.until("the nested subject", () -> row.getChildCount() > 0);
        assertEquals("喜剧人名场面", text(nested, R.id.circle_special_title));
        assertEquals(1, ((GridLayoutManager) row.getLayoutManager()).getSpanCount());
    }

    @Test
    public void allCategoriesStartsAtTheRelationsTagAndUpDownTurnThePage() throws Exception {
        // The home tile opens the screen with k2 as the relation; its tag is the second of the
        // three, index 1.
        AllCategoriesActivity all = start(AllCategoriesActivity.class, fromHome("AllCategoriesActivity k2"));
        final RecyclerView tags = (RecyclerView) all.findViewById(R.id.left_recycleview);
        final ViewPager pager = (ViewPager) all.findViewById(R.id.verticalviewpager);
        Pump.until("the tags", () -> tags.getChildCount() == 3);
        assertEquals(Arrays.asList("综艺", "纪录片", "萌宠"), Pump.texts(tags));
        Pump.until("the relation's tag", () -> tags.getChildAt(1).hasFocus());
        // Lets 300 ms of posted work run, so the pager has followed the focused tag before its
        // page is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Pages load separately; each one's contents are polled for after the pager moves.
        Pump.until("纪录片's contents", () -> shownTexts(page(all, 1)).contains("城市记忆"));

        Pump.key(all, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves from page 1 to page 2; the two UPs below go 2 to 1 to 0.
        assertEquals(2, pager.getCurrentItem());
        Pump.until("萌宠's contents", () -> shownTexts(page(all, 2)).contains("萌宠短视频"));
        Pump.key(all, KeyEvent.KEYCODE_DPAD_UP);
        Pump.key(all, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, pager.getCurrentItem());
        Pump.until("综艺's contents", () -> shownTexts(page(all, 0)).contains("欢乐喜剧人"));
    }

    @Test
    public void categoryGridHasItsColumnsFramesTheFocusAndPlaysVideosWithTheCategorysList() throws Exception {
        // Opened from outside with k3 as both content and relation, so the screen starts on the
        // third category, page 2.
        Intent outside = new Intent().setClass(RuntimeEnvironment.getApplication(), AllCategoriesActivity.class)
                .putExtra("contentId", "k3").putExtra("relationId", "k3");
        AllCategoriesActivity all = start(AllCategoriesActivity.class, outside);
        // The page fragment exists only after the pager has built it, so page is checked for null
        // before grid reads from it.
        Pump.until("萌宠's grid", () -> page(all, 2) != null && grid(all, 2).getChildCount() == 5);
        final RecyclerView grid = grid(all, 2);
        // The column count follows the category: 3 here, 4 for the 纪录片 page checked at the end.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Focus comes into the grid on its first item, then RIGHT moves it on.
        first.requestFocus();
        Pump.key(all, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Only the item that holds focus gets the focused border, and only its name view is
        // focusable.
        assertEquals(R.drawable.select_border_unfocus, background(first));
        assertEquals(R.drawable.select_border_focus, background(second));
        assertFalse(first.findViewById(R.id.fragment_all_category_item_name).isFocusable());
        assertTrue(second.findViewById(R.id.fragment_all_category_item_name).isFocusable());

        // Item 2 plays v107, and the intent carries the category's video list v106 to v108 along
        // with the category id.
        Intent play = click(all, grid, 2);
        assertEquals(FullVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("all", play.getStringExtra("videoFrom"));
        assertEquals("v107", play.getStringExtra("videoId"));
        assertEquals("k3", play.getStringExtra("classId"));
        List<String> ids = new ArrayList<>();
        // The extra is read back as the serializable it was put in as; the cast is unchecked.
        for (Video v : (List<Video>) play.getSerializableExtra("videosList")) {
            ids.add(v.getVideoId());
        }
        assertEquals(Arrays.asList("v106", "v107", "v108"), ids);

        // LEFT at the grid's edge leaves the page as it is, for the window to move focus back to
        // the tags; there UP turns to the category above.
        Pump.key(all, KeyEvent.KEYCODE_DPAD_LEFT);
        // The second LEFT is pressed when focus is already at the grid's left edge.
        Pump.key(all, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, ((ViewPager) all.findViewById(R.id.verticalviewpager)).getCurrentItem());
        // Robolectric does no focus search between windows or views here, so the test puts focus
        // on the tags itself.
        all.findViewById(R.id.left_recycleview).requestFocus();
        Pump.key(all, KeyEvent.KEYCODE_DPAD_UP);
        Pump.until("纪录片's grid", () -> page(all, 1) != null && grid(all, 1).getChildCount() > 0);
        assertEquals(4, ((GridLayoutManager) grid(all, 1).getLayoutManager()).getSpanCount());
    }

    @Test
    public void hotListStartsAtTheDefaultPageTurnsWithLeftRightAndOpensThePagesCircle() throws Exception {
        int pinged = pings("hot2");
        // The home tile for the hot list carries no contentId (its route reads null), and the
        // screen then starts on page 1.
        HitShowActivity hot = start(HitShowActivity.class, fromHome("HitShowActivity null"));
        final ViewPager pager = (ViewPager) hot.findViewById(R.id.hit_show_viewpager);
        Pump.until("the hot list", () -> pager.getAdapter() != null && page(hot, 1) != null);
        assertEquals(1, pager.getCurrentItem());
        // Exactly the visible texts of page 1, in layout order; texts inside hidden parents are
        // left out by shownTexts.
        assertEquals(Arrays.asList("纪录片热播榜", "城市记忆", "1", "CCTV-9 纪录", "城市记忆", "64.0"), shownTexts(page(hot, 1)));
        // The recommend title's background is a plain colour, checked by its exact value.
        assertEquals(0x901E88E5, ((ColorDrawable) page(hot, 1)
                .findViewById(R.id.hit_show_recommend_title).getBackground()).getColor());
        Pump.until("the page's exposure ping", () -> pings("hot2") > pinged);

        int next = pings("hot3");
        Pump.key(hot, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, pager.getCurrentItem());
        Pump.until("the next page", () -> page(hot, 2) != null);
        assertEquals(Arrays.asList("萌宠热播榜", "萌宠短视频", "暂无数据"), shownTexts(page(hot, 2)));
        Pump.until("the next page's exposure ping", () -> pings("hot3") > next);
        // CENTER on a page opens that page's circle: page 2 leads to SpecialVideosActivity c3, and
        // page 0 below to CircleDetailActivity with a tag.
        Pump.key(hot, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("SpecialVideosActivity c3", route(shadowOf(hot).getNextStartedActivity()));

        Pump.key(hot, KeyEvent.KEYCODE_DPAD_LEFT);
        Pump.key(hot, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.getCurrentItem());
        Pump.key(hot, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("CircleDetailActivity 58ac19263fc9e2222f1ce193 tag", route(shadowOf(hot).getNextStartedActivity()));
    }

    @Test
    public void webPageShowsTheUrlGoesBackInItsHistoryThenCloses() throws Exception {
        int pinged = pings("w1");
        WebViewActivity web = start(WebViewActivity.class, fromHome("WebViewActivity http://epg.example/web/w1.html"));
        // The activity's WebView is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://epg.example/web/w1.html", page.getUrl());
        Pump.until("the page's exposure ping", () -> pings("w1") > pinged);
        // The engine's history after the user follows a link on the page.
        shadowOf(page).pushEntryToHistory("http://epg.example/web/w1.html");
        shadowOf(page).pushEntryToHistory("http://epg.example/web/w2.html");

        // With two history entries BACK goes back to the first page and keeps the screen open; the
        // second BACK has nothing to go back to and finishes.
        back(web);
        assertEquals("http://epg.example/web/w1.html", page.getUrl());
        assertFalse(web.isFinishing());
        back(web);
        assertTrue(web.isFinishing());
        // Leaving a web page opened from home starts no other screen, unlike the browser route
        // below.
        assertNull(shadowOf(web).getNextStartedActivity());

        // The "browser" route from outside names only the page's id: its address comes from the
        // server, and leaving goes to the home screen.
        Intent outside = new Intent().putExtra("switch", "browser")
                .putExtra("wikiId", "{\"showWelcome\":\"false\",\"contentId\":\"w4\"}");
        // create() is enough, because the start screen reads the switch extra and starts
        // WebViewActivity straight away.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, outside).create().get();
        WebViewActivity browser = start(WebViewActivity.class, shadowOf(start).getNextStartedActivity());
        final WebView shown = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The address comes from a later request, so the WebView's URL is polled for.
        Pump.until("the page from GetWebInfo", () -> "http://epg.example/web/w4.html".equals(shown.getUrl()));
        back(browser);
        assertTrue(browser.isFinishing());
        assertEquals(HomePageTwoActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Futils.isOtherAct);
    }

    @Test
    public void aFailedLoadShowsReloadAndReloadTriesAgain() throws Exception {
        // Set before the three screens are built, so each one's first load fails and shows its
        // reload view.
        Constant.DEFAULT_URL = "http://epg.example/down";
        CircleSpecialActivity subject = start(CircleSpecialActivity.class,
                new Intent().putExtra("contentId", "s1").putExtra("isSingle", true));
        AllCategoriesActivity all = start(AllCategoriesActivity.class, new Intent());
        HitShowActivity hot = start(HitShowActivity.class, new Intent());
        Pump.until("the reload views", () -> shown(subject, R.id.circle_special_nodata) && shown(all, R.id.nodata)
                && shown(hot, R.id.hit_show_again_data));

        // Restored before the reload clicks, so the retries reach the server.
        Constant.DEFAULT_URL = API;
        subject.findViewById(R.id.re_loadding).performClick();
        all.findViewById(R.id.re_loadding).performClick();
        hot.findViewById(R.id.re_loadding).performClick();
        final RecyclerView grid = (RecyclerView) subject.findViewById(R.id.circle_special_recycleview);
        final RecyclerView tags = (RecyclerView) all.findViewById(R.id.left_recycleview);
        Pump.until("the reloaded screens", () -> grid.getChildCount() > 0 && tags.getChildCount() == 3
                && page(hot, 1) != null);
        assertFalse(shown(subject, R.id.circle_special_nodata));
        assertFalse(shown(all, R.id.nodata));
        assertFalse(shown(hot, R.id.hit_show_again_data));

        // A category page that fails shows its "no data" and loads again when it is shown again.
        Pump.until("综艺's grid", () -> page(all, 0) != null && grid(all, 0).getChildCount() > 0);
        // Fails only the next page's load: 综艺 has already loaded, and DOWN makes 纪录片 load now.
        Constant.DEFAULT_URL = "http://epg.example/down";
        Pump.key(all, KeyEvent.KEYCODE_DPAD_DOWN);
        Pump.until("纪录片's no data", () -> page(all, 1) != null && shown(page(all, 1), R.id.nodata));
        Constant.DEFAULT_URL = API;
        // UP then DOWN shows 纪录片 again, which loads it again, now with the working address.
        Pump.key(all, KeyEvent.KEYCODE_DPAD_UP);
        Pump.key(all, KeyEvent.KEYCODE_DPAD_DOWN);
        Pump.until("纪录片's grid", () -> grid(all, 1).getChildCount() > 0);
        assertFalse(shown(page(all, 1), R.id.nodata));
    }

    @Test
    public void allCategoriesLeftWhileLoadingLoadsWhenShownAgain() throws Exception {
        // the server's answers wait until the screen has been left and shown again
        PausedExecutorService server = new PausedExecutorService();
        // Every AsyncTask of the app is queued on this executor and runs only when runAll is
        // called.
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<AllCategoriesActivity> all = Robolectric.buildActivity(AllCategoriesActivity.class, new Intent()).setup();
        // The screen is paused, stopped and shown again while all its loads are still queued.
        all.pause().stop().start().resume();
        final RecyclerView tags = (RecyclerView) all.get().findViewById(R.id.left_recycleview);
        // runAll returns a count that is never negative, so the comparison only makes each poll
        // release the queued tasks before the tags are checked.
        Pump.until("the tags", () -> server.runAll() >= 0 && tags.getChildCount() == 3);
    }

    /** The rule the home screen's tiles follow too (HomeScreenTest): an item opens by its type. */
    @Test
    public void subjectAndCategoryGridOpenAnItemByItsType() throws Exception {
        // s2 opened with isSingle false has 8 items; their routes are listed in grid order, one
        // per item type.
        CircleSpecialActivity subject = start(CircleSpecialActivity.class,
                new Intent().putExtra("contentId", "s2").putExtra("isSingle", false));
        assertEquals(Arrays.asList("CircleDetailActivity 58ac19263fc9e2222f1ce193 tag", "CircleDetailActivity c2 notag",
                "SpecialVideosActivity c3", "CircleInfoActivity c4", "TopicActivity t2", "CircleSpecialActivity s1 single",
                "AllCategoriesActivity k1", "WebViewActivity http://epg.example/web/w2.html"),
                routes(subject, R.id.circle_special_recycleview, 8));
        // s1 opened as single holds videos, and a video opened here is played by URL with the
        // origin "home".
        CircleSpecialActivity videos = start(CircleSpecialActivity.class,
                new Intent().putExtra("contentId", "s1").putExtra("isSingle", true));
        assertEquals("FullVideoActivity http://epg.example/video/v101.mp4 home",
                routes(videos, R.id.circle_special_recycleview, 3).get(0));

        // With no extras the screen starts on the first category, 综艺, whose grid has 6 items.
        AllCategoriesActivity all = start(AllCategoriesActivity.class, new Intent());
        Pump.until("综艺's grid", () -> page(all, 0) != null && grid(all, 0).getChildCount() == 6);
        assertEquals(Arrays.asList("CircleDetailActivity 58ac19263fc9e2222f1ce193 tag", "FullVideoActivity v101 all",
                "FullVideoActivity v102 all", "FullVideoActivity v103 all", "CircleSpecialActivity s1 single",
                "AllCategoriesActivity k2"), routes(all, grid(all, 0), 6));
        Pump.key(all, KeyEvent.KEYCODE_DPAD_DOWN);
        Pump.until("纪录片's grid", () -> page(all, 1) != null && grid(all, 1).getChildCount() == 4);
        assertEquals(Arrays.asList("CircleDetailActivity c2 notag", "CircleInfoActivity c4", "TopicActivity t3",
                "FullVideoActivity v105 all"), routes(all, grid(all, 1), 4));
        Pump.key(all, KeyEvent.KEYCODE_DPAD_DOWN);
        Pump.until("萌宠's grid", () -> page(all, 2) != null && grid(all, 2).getChildCount() == 5);
        // Item 4 of the 萌宠 grid opens a web page.
        assertEquals("WebViewActivity http://epg.example/web/w4.html", routes(all, grid(all, 2), 5).get(4));
    }

    /** A subject of a kind the grid names no screen for opens as a subject of several circles. */
    @Test
    public void categorySubjectOfAnotherKindOpensAsSeveralCircles() throws Exception {
        AllCategoriesActivity all = start(AllCategoriesActivity.class, new Intent());
        Pump.until("综艺's grid", () -> page(all, 0) != null && grid(all, 0).getChildCount() == 6);
        ViewPager pager = (ViewPager) all.findViewById(R.id.verticalviewpager);
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" plus the pager's id
        // and the position, so this finds 综艺's fragment.
        Fragment k1 = all.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        // The server names the subject s1 with a kind (3) after those the app knows.
        List<Content> contents = ReflectionHelpers.getField(k1, "contentList");
        // Item 4 normally routes to "CircleSpecialActivity s1 single"; with contentType set to 3
        // it must open with isSingle false instead.
        ReflectionHelpers.setField(contents.get(4), "contentType", 3);
        assertEquals("CircleSpecialActivity s1 double", route(click(all, grid(all, 0), 4)));
    }

    // ---------------------------------------------------------------- helpers

    /** Where an intent leads: the screen and what it is opened with. */
    static String route(Intent i) {
        // The short class name can keep a leading package part, so only the text after its last
        // dot is used; with no dot, lastIndexOf gives -1 and the whole name stays.
        String screen = i.getComponent().getShortClassName();
        screen = screen.substring(screen.lastIndexOf('.') + 1);
        switch (screen) {
            case "CircleDetailActivity":
                // A missing hasTag or isSingle extra reads as true, so it shows as tag or single.
                return screen + " " + i.getStringExtra("contentId") + (i.getBooleanExtra("hasTag", true) ? " tag" : " notag");
            case "CircleSpecialActivity":
                return screen + " " + i.getStringExtra("contentId") + (i.getBooleanExtra("isSingle", true) ? " single" : " double");
            case "TopicActivity":
                return screen + " " + i.getStringExtra("topicsId");
            case "FullVideoActivity":
                String from = i.getStringExtra("videoFrom");
                // Videos opened from a category ("all") are named by id; those from anywhere else
                // by URL, for example "FullVideoActivity <url> home".
                return screen + " " + i.getStringExtra("all".equals(from) ? "videoId" : "videoUrl") + " " + from;
            case "WebViewActivity":
                return screen + " " + i.getStringExtra("url");
            default:
                return screen + " " + i.getStringExtra("contentId");
        }
    }

    private static List<Intent> homeIntents() throws Exception {
        // Builds a new home screen on each call, so every tile's intent comes from a screen in its
        // first state.
        HomePageTwoActivity home = start(HomePageTwoActivity.class, new Intent());
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        // Waits for more than 10 laid-out tiles before clicking through every adapter position.
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 10);
        List<Intent> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // Tiles that start no activity are skipped, so the list can be shorter than the item
            // count.
            if (next != null) {
                out.add(next);
            }
        }
        return out;
    }

    /** The intent of the home screen's tile that leads to where. */
    private static Intent fromHome(String where) throws Exception {
        for (Intent i : homeIntents()) {
            // Matches by prefix, so "CircleSpecialActivity s2" finds "CircleSpecialActivity s2
            // double"; the first matching tile wins.
            if (route(i).startsWith(where)) {
                return i;
            }
        }
        throw new AssertionError("no home tile leads to " + where);
    }

    private static List<String> routes(Activity a, int list, int count) throws Exception {
        final RecyclerView grid = (RecyclerView) a.findViewById(list);
        // Waits for exactly count items, so the screen's list has fully arrived before any item is
        // clicked.
        Pump.until("the list", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        return routes(a, grid, count);
    }

    private static List<String> routes(Activity a, RecyclerView grid, int count) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(route(click(a, grid, i)));
        }
        return out;
    }

    /** Clicks the item at position (scrolled into view) and returns the intent it started. */
    private static Intent click(Activity a, RecyclerView grid, int position) throws Exception {
        // Scrolling only queues a layout; the poll runs the looper until the item's holder is
        // bound, and only then clicks it.
        grid.scrollToPosition(position);
        Pump.until("item " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is taken off the activity's queue, so each click's intent is read
        // only once.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View page(Activity a, int position) {
        // The hot list uses its own pager id; both screens name their fragments by the
        // FragmentPagerAdapter tag.
        ViewPager pager = (ViewPager) a.findViewById(a instanceof HitShowActivity ? R.id.hit_show_viewpager : R.id.verticalviewpager);
        Fragment f = a.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Null until the pager has built that page's fragment, or while the fragment has no view.
        return f == null ? null : f.getView();
    }

    private static RecyclerView grid(Activity a, int position) {
        // Throws if the page does not exist yet; callers check page first.
        return (RecyclerView) page(a, position).findViewById(R.id.recycleview);
    }

    /** The texts shown below view: those whose view and parents are all visible. */
    private static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        // Stops at any hidden view, so a text under an invisible parent is left out, unlike
        // Pump.texts, which checks only each TextView's own visibility.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
            return out;
        }
        return Pump.texts(view);
    }

    private static boolean shown(Activity a, int id) {
        // isShown also needs every parent to be visible and the view to be attached to a window.
        return a.findViewById(id).isShown();
    }

    private static boolean shown(View page, int id) {
        // Only the view's own visibility counts, which is enough inside a page that may be off
        // screen.
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(View item) {
        // Robolectric records the resource id each drawable was made from, so the frame is
        // compared by resource.
        return shadowOf(item.findViewById(R.id.fragment_all_category_item_rela).getBackground()).getCreatedFromResId();
    }

    private static void back(Activity a) {
        Pump.key(a, KeyEvent.KEYCODE_BACK);
    }

    /** How often the stub has been pinged at stats.example/access/name. */
    private static int pings(String name) throws Exception {
        try (InputStream in = new URL("http://stats.example/access").openStream()) {
            String all = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Splitting with limit -1 keeps empty trailing pieces, so n quoted occurrences give
            // n+1 pieces; for a body with "s2" twice the split yields 3 and the count is 2.
            return all.split("\"" + name + "\"", -1).length - 1;
        }
    }
}
