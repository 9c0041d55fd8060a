/*
 * Robolectric tests on a landscape TV-sized screen that start activities from explicit intents and
 * check what they show, what they play and what the stub server recorded for this device. The stub
 * server is started before any test, and the helpers query it directly: device() fetches the
 * per-device JSON, and answered() pulls the list of actions out of it. play() moves the main
 * looper's clock forward so video playback can run. Several tests swap the AsyncTask executor for
 * a paused one, so server answers wait until the test releases them and lifecycle steps can happen
 * first.
 */
package tv.huan.unity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.MainActivity;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.util.DeviceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More screens of the earlier versions, each started by an explicit intent as another app would start it,
 * on a TV screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class EarlierScreensMoreTest {

    @BeforeClass
    public static void startServer() {
        // device() and answered() open connections to the stub server themselves, so it must be
        // running before the first test.
        StubServer.ensureStarted();
    }

    /**
     * Idles in one-second steps instead of one big jump, so tasks due within each second run
     * before the clock moves on; play(62), for example, advances the clock 62 seconds as 62
     * separate idles.
     */
    private static void play(int seconds) {
        for (int s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * The cast fails with ClassCastException if the id is not a TextView, and the call fails with
     * NullPointerException if the activity lacks the view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as above, but searches inside a single view such as a list row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the singleton PlayerSettings of the application, so it reports whichever media was set
     * last, across activity instances.
     */
    private static String playing() {
        return PlayerSettings.getInstance(RuntimeEnvironment.getApplication()).getCurrMedia().playUrl;
    }

    /** What the server holds for this device. */
    private static String device(Activity a) throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole response body as one token.
        try (InputStream in = new URL("http://epg.example/api/device/" + DeviceUtils.getUUID(a)).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The actions the server has answered for this device, in order. */
    private static String answered(Activity a) throws Exception {
        // A device the server has not seen yet answers not found, which reads as no actions at
        // all.
        String state;
        try {
            state = device(a);
        } catch (java.io.FileNotFoundException none) {
            return "";
        }
        // (?s) lets the pattern span lines; the lazy group takes everything up to the first "]",
        // and whitespace is then removed, so [ "GetTopic", "GetMessage" ] becomes
        // "GetTopic","GetMessage".
        return state.replaceAll("(?s).*\"answered\": \\[(.*?)\\].*", "$1").replaceAll("\\s", "");
    }

    @Test
    public void specialVideoPlaysTheThemeSmallAndFullLikesAndEnds() throws Exception {
        // Every source lasts 60000 ms, with no preparation delay, and at 1 ms raises info code 3,
        // the platform's rendering-start code.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            i.scheduleInfoAtOffset(1, 3, 0);
            return i;
        });
        ActivityController<SpecialVideoActivity> c = Robolectric.buildActivity(SpecialVideoActivity.class,
                new Intent().putExtra("contentId", "th3")).setup();
        SpecialVideoActivity a = c.get();
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.special_video_recycle);
        // The items arrive from the server, so the test waits until all three rows are laid out
        // before touching them.
        Pump.until("the theme's videos", () -> list.getChildCount() == 3);
        play(1);
        EduIVideoView video = (EduIVideoView) a.findViewById(R.id.video_view);
        // One second in, the first item of the theme is playing.
        assertEquals("http://epg.example/video/v101.mp4", playing());
        assertTrue(video.isPlaying());
        assertEquals(Arrays.asList("第一期 开场", "老街巷", "猫咪学钢琴"), Pump.texts(list));
        assertEquals("第一期 开场", text(a, R.id.special_video_introduce));

        // a pick plays that video in the small player
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(second.requestFocus());
        second.performClick();
        play(1);
        assertEquals("http://epg.example/video/v104.mp4", playing());
        assertEquals("老街巷", text(a, R.id.special_video_introduce));

        // like and unlike (type 3)
        TextView likes = (TextView) a.findViewById(R.id.special_video_fabulous);
        // The test compares against the starting text rather than a fixed count, so it does not
        // depend on how many likes the server starts with.
        String before = likes.getText().toString();
        a.findViewById(R.id.special_video_heart_all).performClick();
        Pump.until("the like", () -> !likes.getText().toString().equals(before));
        // The server's device record holding v104 shows the like reached it; the unlike must
        // remove it again.
        assertTrue(device(a).contains("v104"));
        a.findViewById(R.id.special_video_heart_all).performClick();
        Pump.until("the unlike", () -> likes.getText().toString().equals(before));
        assertFalse(device(a).contains("v104"));

        // OK full screen; there LEFT/RIGHT seek and OK pauses through the controller; Back to small, then out
        View small = a.findViewById(R.id.special_video_large_linear);
        // The small player's width is kept so the test can check that Back restores it after full
        // screen.
        int width = small.getLayoutParams().width;
        assertTrue(small.requestFocus());
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(PlayerSettings.getInstance(a).isFullVideo());
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, small.getLayoutParams().width);
        // In full screen, the first OK pauses and the next OK resumes.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(video.isPlaying());
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(video.isPlaying());
        int at = video.getCurrentPosition();
        // RIGHT must move the position forward past the value read just before.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(video.getCurrentPosition() > at);
        Pump.key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(PlayerSettings.getInstance(a).isFullVideo());
        assertEquals(width, small.getLayoutParams().width);
        assertFalse(a.isFinishing());
        // Only the second Back finishes the activity; the first one just leaves full screen.
        Pump.key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        // The first instance is torn down before a second one is built for the same theme.
        c.pause().stop().destroy();

        // started again, it plays the theme to its end and the host finishes
        ActivityController<SpecialVideoActivity> again = Robolectric.buildActivity(SpecialVideoActivity.class,
                new Intent().putExtra("contentId", "th3")).setup();
        final RecyclerView list2 = (RecyclerView) again.get().findViewById(R.id.special_video_recycle);
        Pump.until("the theme's videos", () -> list2.getChildCount() == 3);
        // 62 seconds passes the first item's 60000 ms, so playback has moved on to the second
        // item, v104.
        play(62);
        assertEquals("http://epg.example/video/v104.mp4", playing());
        // 120 more seconds cover the remaining two 60-second items, after which the activity
        // finishes itself.
        play(120);
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
    }

    @Test
    public void myMessagesListsTheServerMessagesAndOpensOne() throws Exception {
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent().putExtra("title", "我的消息")).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.my_integral_listview);
        Pump.until("the messages", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("版本更新", "积分规则", "欢迎使用"), Pump.texts(list));
        // Clicks position 1 with id 1, the second message, which must open its content screen with
        // message id m2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyContentMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m2", next.getStringExtra("messageid"));

        MyContentMessageActivity m = Robolectric.buildActivity(MyContentMessageActivity.class, next).setup().get();
        final View title = m.findViewById(R.id.my_message_content_title);
        // The title turns visible only after the message has loaded, so the test waits for that
        // before reading the fields.
        Pump.until("the message", () -> title.getVisibility() == View.VISIBLE);
        assertEquals("积分规则", text(m, R.id.my_message_content_title));
        assertEquals("2017-03-02 08:00", text(m, R.id.my_message_content_date));
        assertEquals("每日签到得 5 积分，积分可在积分商城兑换礼品。", text(m, R.id.my_message_content_content));
    }

    @Test
    public void myOrdersListsLocalReservationsAndOkDeletesOne() throws Exception {
        DetailsProgrammeDao dao = DetailsProgrammeDao.getInstance(RuntimeEnvironment.getApplication());
        // A copy is iterated, so the loop does not depend on whether deleting changes the returned
        // list; after it, only the two rows below exist.
        for (DetailsProgrammeTable row : new ArrayList<>(dao.getOrderProgramList())) {
            dao.delOrderProgramFromDB(row);
        }
        dao.putOrderProgramToDB("cctv9", "CCTV-9 纪录", "城市记忆 特辑", "2030-01-02 20:00");
        dao.putOrderProgramToDB("btv", "北京卫视", "欢乐喜剧人", "2030-01-03 19:30");

        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra("title", "我的预约")).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.my_integral_listview);
        Pump.until("the reservations", () -> list.getChildCount() == 2);
        // Each row gives four texts: time, channel, programme and flag. The first row starts
        // selected, so it shows the cancel offer.
        assertEquals(Arrays.asList("2030-01-02 20:00", "CCTV-9 纪录", "城市记忆 特辑", "取消预约",
                "2030-01-03 19:30", "北京卫视", "欢乐喜剧人", "已预约"), Pump.texts(list));

        // the selected row offers the cancel; OK deletes that reservation
        Pump.key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("已预约", "取消预约"), Arrays.asList(
                text(list.getChildAt(0), R.id.my_order_item_tv_flag), text(list.getChildAt(1), R.id.my_order_item_tv_flag)));
        // OK deletes the selected reservation, btv, leaving only cctv9 in the database and one row
        // in the list.
        Pump.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        List<DetailsProgrammeTable> left = dao.getOrderProgramList();
        assertEquals(1, left.size());
        assertEquals("cctv9", left.get(0).getChannelCode());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void integralMallShowsItsBundledPicturesAndPoints() throws Exception {
        IntegralMallActivity a = Robolectric.buildActivity(IntegralMallActivity.class, new Intent()).setup().get();
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.integral_mall_recyclerview);
        // The tiles come from bundled resources, with no server call, so a single idle lays them
        // all out.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getChildCount());
        assertEquals(Arrays.asList("1000积分", "1500积分", "2000积分", "2500积分", "3000积分"), Pump.texts(grid));
        int[] pictures = {R.mipmap.integral_item1, R.mipmap.integral_item2, R.mipmap.integral_item3,
                R.mipmap.integral_item4, R.mipmap.integral_item5};
        for (int i = 0; i < pictures.length; i++) {
            ImageView picture = (ImageView) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.integral_mall_item_image);
            // Each tile's drawable must have been created from the matching mipmap, in order.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
        // the focused tile takes the focus look
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // the horizontal list fixes each tile's width
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.details_item_programme_width_160),
                second.getLayoutParams().width);
        // Taking focus changes the tile's text color to the focus color checked below.
        assertTrue(second.requestFocus());
        assertEquals(a.getResources().getColor(R.color.details_video_text),
                ((TextView) second.findViewById(R.id.integral_mall_item_text)).getCurrentTextColor());
    }

    @Test
    public void apiRowsSendTheirActions() throws Exception {
        MainActivity a;
        try {
            // The finally block relaxes the policies even when setup throws, so later tests are
            // not affected.
            a = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        } finally {
            // its VM policy kills the process on a leaked SQLite object: not in the test JVM
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }
        ListView list = a.getListView();
        // The list must hold 14 rows, matching the 14 entries of the actions array.
        assertEquals(14, list.getAdapter().getCount());
        // rows 10 (消息列表) and 12 (提交预约) have no case
        String[] actions = {"GetHotTopics", "GetHotTopicsAll", "GetGroupInfo", "GetProgramsByWikiId",
                "GetTopicsByGroupId", "GetVideosByGroupId", "GetActivesByGroupId", "GetGroupInfoAll",
                "GetContentsByThemeId", "GetTopic", null, "GetMessage", null, "GetOrderProgramsByUser"};
        for (int row = 0; row < 14; row++) {
            // A snapshot is taken before each click, so the suffix added afterwards is exactly
            // what this row sent. For example, "GetHotTopics" growing to
            // "GetHotTopics","GetHotTopicsAll" leaves ,"GetHotTopicsAll", whose leading comma is
            // stripped.
            String before = answered(a);
            list.performItemClick(null, row, row);
            String sent = answered(a).substring(before.length()).replaceFirst("^,", "");
            // Rows with no action must add nothing, so they expect an empty string.
            assertEquals("row " + row, actions[row] == null ? "" : "\"" + actions[row] + "\"", sent);
        }
    }

    @Test
    public void specialVideoLeftBeforeTheThemeArrivesClosesQuietly() throws Exception {
        // the server's answers wait until the test lets them through
        PausedExecutorService server = new PausedExecutorService();
        // Tasks queued on the paused executor run only when runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<SpecialVideoActivity> c = Robolectric.buildActivity(SpecialVideoActivity.class,
                new Intent().putExtra("contentId", "th3")).setup();
        // The activity is destroyed while its request is still held back.
        c.pause().stop().destroy();
        // The held answer is then delivered to the destroyed activity, and idling runs its result
        // on the main thread; the test passes if nothing throws.
        server.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void specialVideoRecreatedKeepsOnePlayer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<SpecialVideoActivity> c = Robolectric.buildActivity(SpecialVideoActivity.class,
                new Intent().putExtra("contentId", "th3")).setup();
        c.recreate();
        // After recreation, the fragment container must still hold a single child.
        assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.fragment_content)).getChildCount());
        c.pause().stop().destroy();
    }

    @Test
    public void specialVideoThemeWithoutContentsSaysNoData() throws Exception {
        // Holding back the real request keeps its answer from overwriting the empty result
        // injected below.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        SpecialVideoActivity a = Robolectric.buildActivity(SpecialVideoActivity.class,
                new Intent().putExtra("contentId", "th3")).setup().get();
        SpecialVideoFragment f = (SpecialVideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // the answer for a theme whose contents list is empty
        f.new LoadVideosAsync().onPostExecute(new Gson().fromJson("{\"data\":{\"contents\":[]}}", DataBean.class));
        assertEquals(View.VISIBLE, a.findViewById(R.id.special_video_nodata).getVisibility());
    }

    @Test
    public void myMessagesLeftBeforeTheyArriveShowOnReturn() throws Exception {
        PausedExecutorService server = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(server);
        ActivityController<MyMessageActivity> c = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent().putExtra("title", "我的消息")).setup();
        // The messages arrive while the activity is stopped; after it restarts and resumes, all
        // three rows must be shown.
        c.pause().stop();
        server.runAll();
        c.restart().start().resume();
        final ListView list = (ListView) c.get().findViewById(R.id.my_integral_listview);
        Pump.until("the messages", () -> list.getChildCount() == 3);
    }
}
