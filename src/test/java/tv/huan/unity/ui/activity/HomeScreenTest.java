/*
 * Exercises HomePageTwoActivity as the splash opens it, against the stub server. freshProcess
 * clears the statics the screen keeps (NetReceiver's context and registration flag, the NetView
 * instance, Futils.POST_VIDEO_ADID) before each test, and officialData resets App.test after,
 * because all of them outlive an activity within one test JVM. openHome builds the screen and
 * waits twice: first for a laid-out grid with its first tile focused, then for POST_VIDEO_ADID to
 * be set, which the update-check wait keys on. Tests then read layout params, reflect into badge
 * views and click every tile, turning each started intent into a sorted description. Others drive
 * Back, the quit dialog, the update download and install, and the network dialog. started filters
 * the application's recorded service starts by class without consuming them.
 */
package tv.huan.unity.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.App;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Layout;
import tv.huan.unity.downloader.service.DownloadService;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.receiver.NetReceiver;
import tv.huan.unity.statistic.StatisticalService;
import tv.huan.unity.ui.view.NetView;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.ui.view.UpdateSystemDialog;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.Futils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen against the stub server, as the splash opens it: the grid, each tile, the
 * buttons, Back and quit, the update prompt and the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The application the test reads services, broadcasts and started screens from; set before
     * every test.
     */
    private Application app;
    /**
     * Set by openHome, except in the tests that build their own controller.
     */
    private HomePageTwoActivity home;
    private RecyclerView grid;

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /** Each test is a fresh app process: the statics the home screen keeps start empty. */
    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // NetReceiver keeps a context and a registered flag in statics; both are reset so each
        // test registers afresh.
        ReflectionHelpers.setStaticField(NetReceiver.class, "context", app);
        ReflectionHelpers.setStaticField(NetReceiver.class, "mReceiverTag", false);
        // Clearing the NetView instance makes NetView.getInstance create a new dialog for this
        // test.
        ReflectionHelpers.setStaticField(NetView.class, "instance", null);
        // openHome waits for this field to become non-null, so it must start null.
        Futils.POST_VIDEO_ADID = null;
    }

    @After
    public void officialData() {
        // One test sets App.test to 1 to get the test-only tiles; resetting it after each test
        // keeps the others on the data without that group.
        App.test = 0;
    }

    private void openHome() throws Exception {
        // the intent AppStartActivity.intentHomeData builds
        Intent intent = new Intent(app, HomePageTwoActivity.class)
                .putExtra("apkDownUrl", (String) null).putExtra("updateContent", (String) null);
        home = Robolectric.buildActivity(HomePageTwoActivity.class, intent).setup().get();
        grid = (RecyclerView) home.findViewById(R.id.activity_home_two_recycleview);
        // Position 0 is a heading, so child 1 is the first tile; the wait ends only once that tile
        // holds the focus.
        Pump.until("the home page", () -> grid.getAdapter() != null && grid.getChildCount() > 1
                && grid.getChildAt(1).hasFocus());
        // the update check answers too: dialogs below are the ones the test opens
        Pump.until("the update check", () -> Futils.POST_VIDEO_ADID != null);
    }

    private void key(int keyCode) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private int focusedPosition() {
        View focused = grid.getFocusedChild();
        // -1 when no row has the focus.
        return focused == null ? -1 : grid.getChildAdapterPosition(focused);
    }

    @Test
    public void gridShowsGroupsAsHeadingsAndTilesWithSizePictureTitleAndBadge() throws Exception {
        openHome();
        int unit = app.getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_50dp);
        int gap = app.getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_item_spacing_13dp);
        int headingHeight = app.getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_title_height_32dp);

        // Picasso hands finished pictures over in batches, 200 ms apart
        Pump.until("the pictures", () -> {
            // Each poll advances the looper clock 200 ms so the next batch of pictures is
            // delivered.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                // A focusable cell still showing its default picture means loading is not done.
                // Headings are not focusable and are skipped.
                if (cell.isFocusable() && cell.findViewById(R.id.homepage_default_img).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) cell.getLayoutParams();
            if (!cell.isFocusable()) {
                headings.add(((TextView) cell.findViewById(R.id.homepage_recycler_item_title)).getText().toString());
                // A heading spans all 12 columns and has the fixed title height.
                assertEquals(12, lp.span);
                assertEquals(headingHeight, lp.height);
            } else {
                // every tile of the stub is 2 rows high
                assertEquals(2 * unit + gap, lp.height);
            }
        }
        // the test-only group is left out of the official data
        assertEquals(Arrays.asList("推荐", "专题", "更多"), headings);

        View comedy = grid.getChildAt(1);
        // The first tile is 6 of 12 columns wide (half a row), the next 3 (a quarter); child 16
        // spans the full row.
        assertEquals(6, ((StaggeredGridLayoutManager.LayoutParams) comedy.getLayoutParams()).span);
        assertEquals(3, ((StaggeredGridLayoutManager.LayoutParams) grid.getChildAt(2).getLayoutParams()).span);
        assertEquals(12, ((StaggeredGridLayoutManager.LayoutParams) grid.getChildAt(16).getLayoutParams()).span);
        TextView picTitle = (TextView) comedy.findViewById(R.id.homepage_recycler_pic_title);
        assertEquals(View.VISIBLE, picTitle.getVisibility());
        assertEquals("欢乐喜剧人", picTitle.getText().toString());

        // corner badges: 1 isosceles (two characters at most), 2 right-angled, 3 polygon (one character)
        View isosceles = comedy.findViewById(R.id.homepage_item_subscript_isosceles);
        // The triangle badge keeps its text and colour in private fields, read by reflection.
        assertEquals("热播", ReflectionHelpers.getField(isosceles, "tipContent"));
        assertEquals(0xFFE53935, (int) ReflectionHelpers.getField(isosceles, "tipBackgroundColor"));
        TextView rightAngled = (TextView) grid.getChildAt(3).findViewById(R.id.homepage_item_subscript_right_angled);
        assertEquals("新", rightAngled.getText().toString());
        assertEquals(0xFF43A047, (int) ReflectionHelpers.getField(rightAngled, "background"));
        TextView polygon = (TextView) grid.getChildAt(6).findViewById(R.id.homepage_item_subscript_polygon);
        assertEquals("荐", polygon.getText().toString());
        assertEquals(0xFF1E88E5, (int) ReflectionHelpers.getField(polygon, "background"));
        // a badge drawn again at half its size outlines the new size only
        for (View badge : new View[] {isosceles, polygon}) {
            // The badge is first drawn at full size so its path holds the full outline.
            Canvas canvas = new Canvas(Bitmap.createBitmap(badge.getWidth(), badge.getHeight(), Bitmap.Config.ARGB_8888));
            badge.draw(canvas);
            // Re-measured exactly at half size and drawn again, the path's right edge must equal
            // the new width within half a pixel; an outline still holding the first drawing would
            // reach the old width.
            badge.measure(View.MeasureSpec.makeMeasureSpec(badge.getWidth() / 2, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(badge.getHeight() / 2, View.MeasureSpec.EXACTLY));
            badge.draw(canvas);
            RectF outline = new RectF();
            ((Path) ReflectionHelpers.getField(badge, "path")).computeBounds(outline, true);
            assertEquals(badge.getMeasuredWidth(), outline.right, 0.5f);
        }

        // the first tile has the focus; the D-pad moves it between tiles
        assertEquals(1, focusedPosition());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, focusedPosition());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, focusedPosition());
    }

    @Test
    public void eachTileOpensItsScreenWithItsExtras() throws Exception {
        // App.test = 1 brings in the test-only group, which adds tiles 18 to 20.
        App.test = 1;
        openHome();
        // the ad stand-in answers "no ad" after a second: the ad tile then opens its content
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // This id is shared by the first tile's expected line.
        String circle = "58ac19263fc9e2222f1ce193";
        String[] expected = {
                "1 CircleDetailActivity contentId=" + circle + " hasTag=true poster=http://epg.example/pic/tile_comedy.png relationId=v102",
                "2 CircleDetailActivity contentId=c2 hasTag=false poster=http://epg.example/pic/tile_city.png relationId=null",
                "3 SpecialVideosActivity contentId=c3 poster=http://epg.example/pic/tile_pets.png relationId=null",
                "4 CircleInfoActivity contentId=c4 poster=http://epg.example/pic/tile_docu.png",
                "5 TopicActivity topicsId=58ba2eb73fc9e25473170033",
                "6 FullVideoActivity access=null videoFrom=home videoId=v106 videoPic=http://epg.example/pic/tile_cat.png"
                        + " videoPoint=[v106 []] videoRecommend=1 videoTitle=猫咪学钢琴 videoUrl=http://epg.example/video/v106.mp4",
                "8 CircleSpecialActivity contentId=s1 isSingle=true",
                "9 CircleSpecialActivity contentId=s2 isSingle=false",
                "10 AllCategoriesActivity contentId=k2 relationId=k2",
                "12 WebViewActivity access=[http://stats.example/access/w1] url=http://epg.example/web/w1.html",
                "13 WebViewActivity access=null url=http://epg.example/web/w2.html",
                "14 HitShowActivity",
                "15 WebViewActivity access=null url=http://epg.example/web/w3.html",
                "16 CircleDetailActivity contentId=c2 hasTag=false poster=http://epg.example/pic/tile_ad.png relationId=null",
                "18 FullVideoActivity access=null videoFrom=home videoId=v101 videoPic=http://epg.example/pic/tile_test.png"
                        + " videoPoint=[v101 [30 http://epg.example/web/w1.html]] videoRecommend=0 videoTitle=第一期 开场"
                        + " videoUrl=http://epg.example/video/v101.mp4",
        };
        // a subject of a kind after those the app knows (3) opens as several circles
        List<Layout> tiles = ReflectionHelpers.getField(home, "againAddDataList");
        // The layout entry at index 9 of the screen's private againAddDataList gets content type 3
        // before any click.
        ReflectionHelpers.setField(tiles.get(9).getConfig(), "contentType", 3);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Headings are skipped, so positions 0, 7, 11 and 17 have no line in the expected
            // list.
            if (!cell.isFocusable()) {
                continue;
            }
            cell.performClick();
            // The intent is consumed, so a tile that starts nothing gives null here rather than
            // the previous tile's screen.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                opened.add(i + " " + describe(next));
            } else {
                // A tile that opens nothing is recorded by its latest toast instead.
                opened.add(i + " toast " + ShadowToast.getTextOfLatestToast());
            }
        }
        List<String> all = new ArrayList<>(Arrays.asList(expected));
        // Tile 19 only shows the upgrade toast; tile 20 still opens the player, with an empty
        // address.
        all.add("19 toast 请升级到最新版Q视界");
        all.add("20 FullVideoActivity access=null videoFrom=home videoId=v109 videoPic=http://epg.example/pic/tile_test.png"
                + " videoPoint=[v109 []] videoRecommend=0 videoTitle=片源失效 videoUrl=");
        assertEquals(all, opened);
    }

    /** The screen's class and its extras, sorted by name. */
    private static String describe(Intent intent) {
        // The regex drops everything up to the last dot, e.g. ".ui.activity.TopicActivity" becomes
        // "TopicActivity".
        StringBuilder out = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Keys are sorted with a TreeSet so the text does not depend on the Bundle's order.
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                // Arrays are printed element by element, since their toString shows only an
                // identity.
                if (value instanceof Object[]) {
                    value = Arrays.toString((Object[]) value);
                } else if (value instanceof List) {
                    // A List extra is taken to hold VideoPointList items, each printed as its id
                    // and then its points as time and address; e.g. "[v101 [30 <address>]]".
                    StringBuilder points = new StringBuilder();
                    for (Object o : (List<?>) value) {
                        VideoPointList list = (VideoPointList) o;
                        points.append(list.getVideoId()).append(" [");
                        for (VideoPointList.VideoPointsBean p : list.getVideoPoints()) {
                            points.append(p.getTime()).append(' ').append(p.getUrl());
                        }
                        points.append(']');
                    }
                    value = "[" + points + "]";
                }
                out.append(' ').append(key).append('=').append(value);
            }
        }
        return out.toString();
    }

    @Test
    public void bottomButtonsOpenHistoryMineAndMessages() throws Exception {
        openHome();
        // Each bottom button opens its own screen; the started intent is consumed before the next
        // click.
        home.findViewById(R.id.activity_home_two_record).performClick();
        assertEquals(UserHistoryOrderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.activity_home_two_mine).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.activity_home_two_message).performClick();
        assertEquals(UserMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backReturnsToTopThenQuitDialogWhoseOkReportsAndExits() throws Exception {
        openHome();
        // The update dialog that openHome's update check opened is kept to show that Back below
        // opens nothing new at first.
        Dialog update = ShadowDialog.getLatestDialog();

        // away from the first tile Back takes the focus back to it
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_BACK);
        Pump.until("the focus back on the first tile", () -> focusedPosition() == 1);
        // Still the same dialog, so the first Back only moved the focus.
        assertTrue(ShadowDialog.getLatestDialog() == update);

        // on the first tile it asks; cancel stays
        key(KeyEvent.KEYCODE_BACK);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit instanceof QuitDialog && quit.isShowing());
        // Cancel closes the dialog, keeps the screen and sends no report.
        quit.findViewById(R.id.quit_dialog_cancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(started(StatisticalService.class).isEmpty());

        // on a bottom button it asks too; OK sends the app state at once, and the app exits
        // (the window moves the focus out of the list, Robolectric does not: focus the button here)
        assertTrue(home.findViewById(R.id.activity_home_two_message).requestFocus());
        key(KeyEvent.KEYCODE_BACK);
        quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.findViewById(R.id.quit_dialog_ok).performClick();
        assertFalse(quit.isShowing());
        // Exactly one report is started, with priority 1.
        List<Intent> reports = started(StatisticalService.class);
        assertEquals(1, reports.size());
        assertEquals(1, reports.get(0).getIntExtra("priority", 0));
        // Running the report on the test thread posts it to the stats endpoint, where the events
        // are read back.
        Robolectric.buildIntentService(StatisticalService.class, reports.get(0)).create().handleIntent();
        boolean received = false;
        // The stub lists received events as a JSON array; any one app_state event with this
        // device's id is enough.
        for (JsonElement event : new JsonParser().parse(get("http://stats.example/userbehavior/events")).getAsJsonArray()) {
            JsonObject o = event.getAsJsonObject();
            received |= o.get("event_type").getAsString().equals("app_state")
                    && o.get("deviceid").getAsString().equals(DeviceUtils.getUUID(app));
        }
        assertTrue(received);
        assertTrue(home.isFinishing());
        // Exit also kills the app's own process, which the Robolectric process shadow records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeClosedBeforeItsPageIsShownTakesTheAdAnswerAfter() throws Exception {
        PausedExecutorService server = new PausedExecutorService();
        // Queued work runs only on runAll, so the test chooses when the page is read.
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<HomePageTwoActivity> c = Robolectric.buildActivity(HomePageTwoActivity.class, new Intent()).setup();
        // the page is read and its ad cell's request sent, then the screen closes before showing it
        server.runAll();
        c.pause().stop().destroy();
        // the ad SDK answers "no ad" a second later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The late answer must not build the grid of a destroyed screen: the adapter stays null.
        assertNull(((RecyclerView) c.get().findViewById(R.id.activity_home_two_recycleview)).getAdapter());
    }

    @Test
    public void updateFoundDownloadsAndInstallsTheApk() throws Exception {
        openHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The stub offers a newer version, so the dialog shows its notes with line breaks.
        assertTrue(dialog instanceof UpdateSystemDialog && dialog.isShowing());
        assertEquals("1. 新增热播榜\n2. 圈子页支持预约追剧\n3. 修复已知问题",
                ((TextView) dialog.findViewById(R.id.update_dialog_content)).getText().toString());
        TextView update = (TextView) dialog.findViewById(R.id.update_dialog_next);
        assertEquals("立即更新", update.getText().toString());
        // The update button closes the dialog and starts the download service once.
        update.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        // the download service fetches the APK; the receiver asks the system to install it
        List<Intent> downloads = started(DownloadService.class);
        assertEquals(1, downloads.size());
        // The service is created and given one start command (flags 0, start id 1), which fetches
        // the APK from the stub.
        Robolectric.buildService(DownloadService.class, downloads.get(0)).create().startCommand(0, 1);
        final File apk = new File(StorageUtils.getFileRoot() + "unity-2.0.0.apk");
        // peek leaves the install intent recorded, so assertInstall can consume it afterwards.
        Pump.until("the install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The stub's APK is 4096 bytes; the length proves the whole file was written.
        assertEquals(4096, apk.length());
        assertEquals("下载完成，正在获取安装包", ShadowToast.getTextOfLatestToast());
        assertInstall(shadowOf(app).getNextStartedActivity());

        // an APK already downloaded installs at once
        Robolectric.buildActivity(HomePageTwoActivity.class).setup();
        Pump.until("the update dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_next).performClick();
        assertInstall(shadowOf(app).getNextStartedActivity());
        // The install starts straight away: the download service is still started only once.
        assertEquals(1, started(DownloadService.class).size());
    }

    private List<Intent> started(Class<?> service) {
        List<Intent> out = new ArrayList<>();
        // Returns every recorded start of that service class, in order, without consuming them.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                out.add(intent);
            }
        }
        return out;
    }

    private static void assertInstall(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed through the app's file provider as a content address, not as a file
        // path.
        assertEquals("content://tv.huan.unity.fileprovider/download/unity-2.0.0.apk", install.getData().toString());
    }

    @Test
    public void noUpdateWhenTheAppIsCurrent() throws Exception {
        // With the installed version code raised to 200, the stub's version is not newer, so no
        // dialog may appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        openHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkLostShowsTheDialogAndNetworkBackHidesIt() throws Exception {
        openHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast is what makes the screen show the
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pump.until("the network dialog", () -> NetView.getInstance(app).isShowing());
        assertEquals("网络已断开，请检查网络连接",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.net_text)).getText().toString());

        // A connected Ethernet network hides it again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Pump.until("the network dialog gone", () -> !NetView.getInstance(app).isShowing());
    }

    static String get(String url) throws Exception {
        // HttpURLConnection raises FileNotFoundException for a not-found response, which is
        // returned as "" instead.
        try (InputStream in = new URL(url).openStream()) {
            // With "\A" (start of input) as the delimiter, the first token is the whole body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.FileNotFoundException e) {
            return "";
        }
    }
}
