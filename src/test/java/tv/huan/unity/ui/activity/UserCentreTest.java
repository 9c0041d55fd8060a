/*
 * Tests the user-centre screens under Robolectric in a 1280x720 landscape configuration. Each test
 * starts a screen through start and moves focus with key events sent to the window's ViewRootImpl.
 * It then checks what is shown, what is started, and what the server and databases hold. The
 * helpers fall into three groups: input (start, press, key, holdOk, confirm), view lookups (focus,
 * item, shown), and readbacks of stored state (history, follows, orders, push, inbox). Background
 * loads are awaited with Pump.until. Where the timing of server answers matters,
 * ShadowPausedAsyncTask is given a PausedExecutorService, so queued work runs only on runAll.
 * Constant.DEFAULT_URL and the HuanApi device are shared, so tests that change them restore them
 * in finally blocks.
 */
package tv.huan.unity.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.App;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.request.Device;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.db.dao.MessageListDAO;
import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.service.DownloadService;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.service.WebViewService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre as a user works it with the remote: each screen started with the intent its
 * caller builds, driven by keys and clicks on its own views, against the stub server and the
 * app's own databases. The app's device id and databases outlive one test here, so each test
 * clears what it counts first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class UserCentreTest {

    /**
     * COMEDY is added to history and follows and appears with the title 欢乐喜剧人. WIKI is the wiki
     * whose programmes are fetched and reserved.
     */
    private static final String COMEDY = "58ac19263fc9e2222f1ce193";
    private static final String WIKI = "58799e1035db5e5b3c8e6ae6";

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /** Starts the screen as on a TV: its window has the input focus, so keys move the focus. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // callWindowFocusChanged(true) reports window focus to the view tree. The idle that
        // follows runs any focus requests it posts before a test reads the focus.
        ShadowViewRootImpl root = Shadow.extract(a.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return a;
    }

    static void press(Activity a, int action, int code) {
        ViewRootImpl root = a.getWindow().getDecorView().getViewRootImpl();
        // The event goes through the window's ViewRootImpl, so both focus search and the
        // activity's key handling see it. The idle then runs whatever the handlers posted.
        root.dispatchInputEvent(new KeyEvent(action, code));
        ShadowLooper.idleMainLooper();
    }

    /** A key pressed and let go; then the screen settles (layout, posted focus). */
    static void key(Activity a, int code) {
        press(a, KeyEvent.ACTION_DOWN, code);
        press(a, KeyEvent.ACTION_UP, code);
        // The extra 100 ms of looper time lets delayed posts run before assertions read the
        // screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** OK held for a second: delete mode on the lists. */
    static void holdOk(Activity a) {
        press(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // The down event stays held for a full second of looper time, so the lists' long-press
        // handling fires before the up event arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** OK on the QuitDialog that asks before "delete all". */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is checked to be showing first, so a click on a dismissed dialog cannot pass
        // unnoticed.
        assertTrue(d.isShowing());
        d.findViewById(R.id.quit_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View focus(Activity a) {
        return a.getWindow().getDecorView().findFocus();
    }

    static View item(RecyclerView list, int position) {
        // This throws if the position has no view holder yet, so callers wait for the child count
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String shown(Activity a) {
        // Returns the simple name of the first fragment that has a view and is not hidden, or null
        // if there is none. Tests use it to see which list the title strip switched to.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.getView() != null && !f.isHidden()) {
                return f.getClass().getSimpleName();
            }
        }
        return null;
    }

    static List<String> history() {
        List<String> ids = new ArrayList<>();
        // Content ids in the order getOrderHistoryList returns them. The history test compares
        // this order directly, and it is not the order on screen.
        List<DetailsHistoryTable> rows = DetailsHistoryDao.getInstance(App.getContext()).getOrderHistoryList();
        for (DetailsHistoryTable t : rows) {
            ids.add(t.getContentId());
        }
        return ids;
    }

    /** An empty list comes without its "datas". */
    static List<String> follows() {
        List<String> ids = new ArrayList<>();
        List<Datas> all = HuanApi.getInstance().getAttentionByUser(1, 60).getDatas();
        for (Datas d : all == null ? new ArrayList<Datas>() : all) {
            ids.add(d.getContentId());
        }
        return ids;
    }

    static int orders() {
        // The sum of wiki and programme reservations. Either getDatas may be null, which count
        // turns into 0.
        return count(HuanApi.getInstance().getOrderWikisByUser(1, 60).getDatas())
                + count(HuanApi.getInstance().getOrderProgramsByUser(1, 60).getDatas());
    }

    private static int count(List<?> datas) {
        return datas == null ? 0 : datas.size();
    }

    /** Stores a message as MessageBoxReceiver stores a pushed one. */
    static void push(String type, String words, String content, String url, String time) {
        MessBody m = new MessBody();
        m.setMsgType(type);
        m.setHuanWords(words);
        m.setMsgContent(content);
        m.setBusinessUrl(url);
        m.setPointTime(time);
        // Stored as unread, which inbox marks with "*".
        m.setOpen(false);
        MessageListDAO.getInstance(App.getContext()).addMessageToDB(m);
    }

    /** The inbox as stored, newest first; "*" marks unread. */
    static String inbox() {
        List<String> out = new ArrayList<>();
        List<MessBody> rows = MessageListDAO.getInstance(App.getContext()).getMessageList();
        for (MessBody m : rows == null ? new ArrayList<MessBody>() : rows) {
            out.add(m.getHuanWords() + (m.isOpen() ? "" : "*"));
        }
        return out.toString();
    }

    @Test
    public void menuOpensEachScreenAndAboutShowsNameAndVersion() {
        UserActivity menu = start(UserActivity.class, new Intent());
        // The two arrays line up by index: entry i should start screens[i].
        int[] entries = {R.id.my_history, R.id.my_like, R.id.my_order, R.id.my_message, R.id.my_integral,
                R.id.my_system, R.id.my_about};
        Class<?>[] screens = {UserHistoryOrderActivity.class, UserHistoryOrderActivity.class,
                UserHistoryOrderActivity.class, UserMessageActivity.class, MyIntegralActivity.class,
                UserSystemUpdateActivity.class, UserAboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            intent = next(menu);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The first three entries open the same screen and pass their tab as tag 0, 1 or 2, in
            // the strip's order of history, follows and reservations.
            if (i < 3) {
                assertEquals(i, intent.getIntExtra("tag", -1));
            }
        }
        // The last intent is the About screen's, and it is started to read its texts.
        Activity about = start(UserAboutActivity.class, intent);
        assertEquals("[看点  V 1.0]", Pump.texts(about.getWindow().getDecorView()).toString());
    }

    @Test
    public void titleStripPicksAndSwitchesTheLists() throws Exception {
        // One history row, so the history list has a child for focus to move into.
        DetailsHistoryDao.getInstance(App.getContext()).addHistoryToDB("c2", "城市记忆", "", "", 1, 2, "");
        // tag 1 opens on the middle tab: focus starts on strip child 1, and UserCircleFragment
        // shows.
        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 1));
        RecyclerView strip = (RecyclerView) a.findViewById(R.id.user_recycler);
        assertEquals("[历史记录, 我的关注, 我的预约]", Pump.texts(strip).toString());
        assertEquals(strip.getChildAt(1), focus(a));
        assertEquals("UserCircleFragment", shown(a));

        // Moving along the strip switches the fragment. Down from the strip enters the list, and
        // Up returns focus to the tab.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("UserHistoryFragment", shown(a));
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.history_recycler);
        Pump.until("the history", () -> list.getChildCount() == 1);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(item(list, 0), focus(a));
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(strip.getChildAt(0), focus(a));

        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("UserCircleFragment", shown(a));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(strip.getChildAt(2), focus(a));
        assertEquals("UserOrderFragment", shown(a));
    }

    @Test
    public void historyNewestFirstOpensDeletesOneAndAll() throws Exception {
        DetailsHistoryDao dao = DetailsHistoryDao.getInstance(App.getContext());
        // The database outlives a test, so it is cleared first. c2 is added twice, yet the list
        // must still show three rows.
        dao.deleteAll();
        dao.addHistoryToDB("c2", "城市记忆", "http://epg.example/pic/c2.png", "", 1, 2, "");
        dao.addHistoryToDB(COMEDY, "欢乐喜剧人", "http://epg.example/pic/c1.png", "", 1, 1, "");
        dao.addHistoryToDB("c3", "萌宠短视频", "http://epg.example/pic/c3.png", "", 1, 3, "");
        dao.addHistoryToDB("c2", "城市记忆", "http://epg.example/pic/c2.png", "", 1, 2, "");

        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 0));
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.history_recycler);
        Pump.until("the history", () -> list.getChildCount() == 3);
        // the last seen first; one seen again moves to the front
        assertEquals("[城市记忆, 萌宠短视频, 欢乐喜剧人]", Pump.texts(list).toString());

        // a short OK opens the circle in its own kind of screen, and does not enter delete mode
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down lands on item 0 and Right on item 1, which is c3 in the order shown above.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // This second of looper time would let a pending long press fire, so the unchanged label
        // below shows the short press left delete mode off.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent open = next(a);
        assertEquals(SpecialVideosActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("c3", open.getStringExtra("contentId"));
        TextView enter = (TextView) a.findViewById(R.id.enter_delete);
        assertEquals("长按OK键删除", enter.getText().toString());

        // held for a second: delete mode, nothing opened or deleted, the focus stays on the item
        holdOk(a);
        assertEquals("全部删除", enter.getText().toString());
        assertNull(next(a));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(item(list, 1), focus(a));

        // In delete mode, OK deletes the focused item (c3) instead of opening it, and focus falls
        // back to item 0.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[城市记忆, 欢乐喜剧人]", Pump.texts(list).toString());
        // The database returns COMEDY before c2, the reverse of the order on screen.
        assertEquals("[" + COMEDY + ", c2]", history().toString());
        assertEquals(item(list, 0), focus(a));

        // Back leaves delete mode, not the screen
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("长按OK键删除", enter.getText().toString());
        assertFalse(a.isFinishing());
        // After Back, OK opens again: item 0 (c2) has the focus, and the row count stays at 2.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, history().size());
        assertEquals("c2", next(a).getStringExtra("contentId"));

        // Delete mode again, then enter_delete (now 全部删除) and the dialog clear every row, and the
        // nodata view shows.
        holdOk(a);
        enter.performClick();
        confirm();
        assertEquals("[]", Pump.texts(list).toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
        assertEquals("[]", history().toString());
    }

    @Test
    public void followsOpenCancelOneAndAll() throws Exception {
        HuanApi api = HuanApi.getInstance();
        // Follows are kept on the server across tests, so any left over are cancelled first as one
        // comma-joined id list.
        List<String> before = follows();
        if (!before.isEmpty()) {
            api.cancelAttentionByUser(1, android.text.TextUtils.join(",", before));
        }
        // nothing followed: the no-data text, and nothing to delete
        UserHistoryOrderActivity none = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 1));
        Pump.until("the no-data text", () -> none.findViewById(R.id.user_circle_nodata).getVisibility() == View.VISIBLE);
        // Looked up under the circle list's parent, so this list's enter_delete is checked and not
        // the first one in the activity.
        View follows = (View) none.findViewById(R.id.circle_recycler).getParent();
        assertEquals(View.INVISIBLE, follows.findViewById(R.id.enter_delete).getVisibility());

        api.setAttentionByUser(1, "c2");
        api.setAttentionByUser(1, COMEDY);
        api.setAttentionByUser(1, "c3");

        // c2, COMEDY and c3 are followed in that order, and the list shows the last followed
        // first.
        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 1));
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.circle_recycler);
        Pump.until("the follows", () -> list.getChildCount() == 3);
        assertEquals("[萌宠短视频, 欢乐喜剧人, 城市记忆]", Pump.texts(list).toString());

        // Down from the strip, then OK, opens COMEDY (item 1) in CircleDetailActivity with hasTag
        // true.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = next(a);
        assertEquals(CircleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(COMEDY, open.getStringExtra("contentId"));
        assertTrue(open.getBooleanExtra("hasTag", false));

        holdOk(a);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // A cancel is a server call, so the shorter list is waited for rather than asserted at
        // once.
        Pump.until("the cancel", () -> list.getChildCount() == 2);
        assertEquals("[萌宠短视频, 城市记忆]", Pump.texts(list).toString());
        assertEquals("[c3, c2]", follows().toString());

        ((View) list.getParent()).findViewById(R.id.enter_delete).performClick();
        confirm();
        // The server state and the list are each waited for, because the cancel-all answer arrives
        // later.
        Pump.until("the cancel of all", () -> follows().isEmpty());
        Pump.until("the emptied list", () -> Pump.texts(list).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_circle_nodata).getVisibility());
    }

    @Test
    public void reservationsCancelOneAndAll() throws Exception {
        HuanApi api = HuanApi.getInstance();
        // All reservations are cleared first. Then come two wiki reservations under the codes
        // dragon and btv, and one programme taken from WIKI's first listed programme.
        api.cancelOrderByUser();
        Program show = api.getProgramsByWikiId(WIKI).getData().getPrograms().get(0);
        api.setOrderWikiByUser("dragon", WIKI);
        api.setOrderWikiByUser("btv", WIKI);
        api.setOrderProgramByUser(show.getChannelCode(), "欢乐喜剧人", show.getProgramStartTime(), "5");

        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 2));
        final RecyclerView series = (RecyclerView) a.findViewById(R.id.order_drama_recycler);
        final RecyclerView programmes = (RecyclerView) a.findViewById(R.id.order_program_recycler);
        // Wiki reservations fill the drama list, and programme reservations fill the programme
        // list.
        Pump.until("the reservations", () -> series.getChildCount() == 2 && programmes.getChildCount() == 1);
        assertTrue(Pump.texts(programmes).toString(), Pump.texts(programmes).contains("东方卫视"));

        // Down puts focus on series item 1. OK there cancels it at once, with no delete mode on
        // this list, and a toast says so.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(item(series, 1), focus(a));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Pump.until("the cancel", () -> series.getChildCount() == 1);
        assertEquals("预约已取消", ShadowToast.getTextOfLatestToast());
        // One wiki and one programme reservation remain: 3 − 1 = 2.
        assertEquals(2, orders());

        ((View) series.getParent().getParent()).findViewById(R.id.enter_delete).performClick();
        confirm();
        // After cancel-all, both lists are hidden rather than just emptied, and user_order_nodata
        // shows.
        Pump.until("the cancel of all", () -> orders() == 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(series.getVisibility() != View.VISIBLE && programmes.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_order_nodata).getVisibility());
    }

    @Test
    public void twoQuickCancelsEachTakeTheirOwnRow() throws Exception {
        HuanApi api = HuanApi.getInstance();
        api.cancelOrderByUser();
        api.setOrderProgramByUser("dragon", "节目一", "2030-01-01 20:00:00", "1");
        api.setOrderProgramByUser("dragon", "节目二", "2030-01-02 20:00:00", "1");
        api.setOrderProgramByUser("dragon", "节目三", "2030-01-03 20:00:00", "1");
        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 2));
        final RecyclerView programmes = (RecyclerView) a.findViewById(R.id.order_program_recycler);
        Pump.until("the reservations", () -> programmes.getChildCount() == 3);
        // the second click comes before the first cancel has answered
        item(programmes, 0).performClick();
        // No looper time passes between the two clicks, so the second comes while the first cancel
        // is still pending. Each must remove its own row, which leaves 节目三.
        item(programmes, 1).performClick();
        Pump.until("both cancels", () -> orders() == 1 && programmes.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Pump.texts(programmes).toString(), Pump.texts(programmes).contains("节目三"));

        // Leftover follows are cleared again before three fresh ones, as in the follows test.
        List<String> before = follows();
        if (!before.isEmpty()) {
            api.cancelAttentionByUser(1, android.text.TextUtils.join(",", before));
        }
        api.setAttentionByUser(1, "c2");
        api.setAttentionByUser(1, COMEDY);
        api.setAttentionByUser(1, "c3");
        UserHistoryOrderActivity f = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 1));
        final RecyclerView list = (RecyclerView) f.findViewById(R.id.circle_recycler);
        Pump.until("the follows", () -> list.getChildCount() == 3);
        key(f, KeyEvent.KEYCODE_DPAD_DOWN);
        // Follows need delete mode before a click cancels; reservations did not.
        holdOk(f);
        item(list, 0).performClick();
        item(list, 1).performClick();
        Pump.until("both cancels", () -> follows().size() == 1 && list.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("[城市记忆]", Pump.texts(list).toString());
    }

    @Test
    public void programmeReservationsLoadEveryPage() throws Exception {
        HuanApi api = HuanApi.getInstance();
        api.cancelOrderByUser();
        // 121 reservations, one per hour from 2030-01-01 00:00. i / 24 picks the day and i % 24
        // the hour, so i = 25 gives 2030-01-02 01:00:00. With 60 per page, that is pages of 60, 60
        // and 1.
        for (int i = 0; i < 121; i++) {
            api.setOrderProgramByUser("dragon", "节目 " + i, String.format("2030-01-%02d %02d:00:00", 1 + i / 24, i % 24), "1");
        }
        UserHistoryOrderActivity a = start(UserHistoryOrderActivity.class, new Intent().putExtra("tag", 2));
        final TvRecyclerView programmes = (TvRecyclerView) a.findViewById(R.id.order_program_recycler);
        Pump.until("page 1", () -> programmes.getAdapter().getItemCount() == 60);
        // the last item asks for page 2; the focus leaves it and comes back before page 2 is here
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        programmes.setSelection(59);
        ShadowLooper.idleMainLooper();
        programmes.setSelection(58);
        ShadowLooper.idleMainLooper();
        programmes.setSelection(59);
        ShadowLooper.idleMainLooper();
        // reset puts the default executor back before runAll, so loads after this point run
        // normally.
        ShadowPausedAsyncTask.reset();
        held.runAll();
        Pump.until("page 2", () -> programmes.getAdapter().getItemCount() == 120);
        // Selecting the new last row loads the third page, which holds one item.
        programmes.setSelection(119);
        Pump.until("page 3", () -> programmes.getAdapter().getItemCount() == 121);
    }

    @Test
    public void messagesNewestFirstReadAndDeleted() throws Exception {
        MessageListDAO.getInstance(App.getContext()).deleteAll();
        push("open", "欢迎使用", "欢迎来到节目圈。", "", "2017-03-01 08:00:00");
        push("interact", "今晚互动", "", "http://epg.example/web/w1.html", "");
        push("open", "版本更新", "2.0.0 版本已发布。", "", "2017-03-06 08:00:00");

        UserMessageActivity a = start(UserMessageActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.user_message_recycler);
        Pump.until("the inbox", () -> list.getChildCount() == 3);
        // a message without a time shows no date, not the row's before it
        assertEquals("[版本更新, 2017-03-06, 打开, 今晚互动, 打开, 欢迎使用, 2017-03-01, 打开]",
                Pump.texts(list).toString());
        View unread = item(list, 0).findViewById(R.id.adapter_user_message_iv);
        assertEquals(View.VISIBLE, unread.getVisibility());

        // an "open" message shows in MyContentMessageActivity and is read from then on
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity content = start(MyContentMessageActivity.class, next(a));
        assertEquals("[版本更新, 2017-03-06 08:00, 2.0.0 版本已发布。]",
                Pump.texts(content.getWindow().getDecorView()).toString());
        assertEquals(View.INVISIBLE, unread.getVisibility());
        assertEquals("[版本更新, 今晚互动*, 欢迎使用*]", inbox());

        // any other kind opens its page in the web overlay
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent web = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebViewService.class.getName(), web.getComponent().getClassName());
        assertEquals("http://epg.example/web/w1.html", web.getStringExtra("URL"));
        assertEquals("[版本更新, 今晚互动, 欢迎使用*]", inbox());

        holdOk(a);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[版本更新, 欢迎使用*]", inbox());
        assertEquals(2, list.getChildCount());
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        TextView enter = (TextView) a.findViewById(R.id.message_enter_delete);
        assertEquals("长按OK键删除", enter.getText().toString());

        holdOk(a);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        enter.performClick();
        confirm();
        assertEquals("[]", inbox());
        assertEquals("[]", Pump.texts(list).toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.message_nodata).getVisibility());
    }

    @Test
    public void pointsReloadFromPageOneAndNextPageOnLastRow() throws Exception {
        // Reads the current rows and total before 55 sign-ins are added, so the counts do not
        // depend on what earlier tests left.
        DataBean all = HuanApi.getInstance().getCreditByUser(1, 0);
        int rows = all.getDatas().size() + 55;
        for (int i = 1; i <= 55; i++) {
            HuanApi.getInstance().setCreditByUser(2, "签到 " + i, "sign");
        }
        String url = Constant.DEFAULT_URL;
        // The base URL is swapped so the first load fails and shows the reload view. It is
        // restored in finally before the retry.
        Constant.DEFAULT_URL = "http://epg.example/down";
        MyIntegralActivity a;
        try {
            a = start(MyIntegralActivity.class, new Intent());
            final View reload = a.findViewById(R.id.my_integral_nodata_reload);
            Pump.until("the failure", () -> reload.getVisibility() == View.VISIBLE);
        } finally {
            Constant.DEFAULT_URL = url;
        }
        // After the failure, focus is on re_loadding, so OK retries the load.
        assertEquals(a.findViewById(R.id.re_loadding), focus(a));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        final ListView list = (ListView) a.findViewById(R.id.my_integral_listview);
        Pump.until("page 1", () -> list.getAdapter().getCount() == 50);
        // 110 = 55 × 2, matching the 2 passed with each sign-in.
        assertEquals("积分总额：" + (all.getTotalCredit() + 110), ((TextView) a.findViewById(R.id.my_integral_sum)).getText());
        // Newest first: the last sign-in added is row 0.
        assertEquals("签到 55", ((Datas) list.getAdapter().getItem(0)).getTitle());

        // Selecting row 48 loads nothing. Only the last row, 49, asks for page 2.
        list.setSelection(48);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(50, list.getAdapter().getCount());
        list.setSelection(49);
        Pump.until("page 2", () -> list.getAdapter().getCount() == rows);
        assertEquals("新用户奖励", ((Datas) list.getAdapter().getItem(rows - 1)).getTitle());
    }

    @Test
    public void pointsPageThatFailedLoadsWhenTheLastRowIsSelectedAgain() throws Exception {
        // a device of its own with 51 rows, so the other points test keeps its count
        HuanApi api = HuanApi.getInstance();
        // A device id of its own gives this test its own points. The expected 51 is the 50
        // sign-ins plus one more row the server returns for this device.
        Device before = api.getDevice();
        Device own = new Device();
        own.setDeviceId("points-retry");
        api.setDevice(own);
        String url = Constant.DEFAULT_URL;
        try {
            for (int i = 1; i <= 50; i++) {
                api.setCreditByUser(2, "签到 " + i, "sign");
            }
            // the server's answers wait until the test lets them through
            PausedExecutorService server = new PausedExecutorService();
            // Every server answer is held until runAll, so the test decides when each load
            // finishes.
            ShadowPausedAsyncTask.overrideExecutor(server);
            MyIntegralActivity a = start(MyIntegralActivity.class, new Intent());
            server.runAll();
            final ListView list = (ListView) a.findViewById(R.id.my_integral_listview);
            Pump.until("page 1", () -> list.getAdapter().getCount() == 50);

            // Page 2 is asked for while the base URL fails, and its answer runs before the URL is
            // restored, so that load fails.
            Constant.DEFAULT_URL = "http://epg.example/down";
            list.setSelection(49);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            server.runAll();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Constant.DEFAULT_URL = url;

            // Leaving the last row and selecting it again must ask for page 2 once more; the
            // success gives 51 rows.
            list.setSelection(48);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.setSelection(49);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            server.runAll();
            Pump.until("page 2", () -> list.getAdapter().getCount() == 51);
        } finally {
            Constant.DEFAULT_URL = url;
            // Puts the shared device back so other tests keep their own follows, reservations and
            // points.
            api.setDevice(before);
        }
    }

    @Test
    public void systemUpdateDownloadsThenInstallsOrSaysNoNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSystemUpdateActivity a = start(UserSystemUpdateActivity.class, new Intent());
        final View offer = a.findViewById(R.id.update_layout);
        Pump.until("the offer", () -> offer.getVisibility() == View.VISIBLE);
        assertEquals("[看点  2.0.0, 1. 新增热播榜\n2. 圈子页支持预约追剧\n3. 修复已知问题, 升级]", Pump.texts(offer).toString());

        a.findViewById(R.id.update_enter).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Robolectric does not run a started service by itself, so the download service is built
        // from the intent the screen sent.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        final List<Intent> install = new ArrayList<>();
        // Polls the app's started activities until one appears and keeps it. add returns true,
        // which ends the wait.
        Pump.until("the install", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && install.add(i);
        });
        // The install intent is recognised by the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.get(0).getType());
        assertEquals("下载完成，正在获取安装包", ShadowToast.getTextOfLatestToast());

        // the APK is here now: the screen offers to install it, at once
        UserSystemUpdateActivity again = start(UserSystemUpdateActivity.class, new Intent());
        final TextView button = (TextView) again.findViewById(R.id.update_enter);
        Pump.until("the offer again", () -> again.findViewById(R.id.update_layout).getVisibility() == View.VISIBLE);
        assertEquals("安装", button.getText().toString());
        button.performClick();
        assertEquals(install.get(0).getData(), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(app).getNextStartedService());

        // Raising the installed versionCode to 200 removes the offer: no_version shows, and
        // update_layout is GONE.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        UserSystemUpdateActivity latest = start(UserSystemUpdateActivity.class, new Intent());
        final View none = latest.findViewById(R.id.no_version);
        Pump.until("no new version", () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, latest.findViewById(R.id.update_layout).getVisibility());
    }

    /** Pressed while its download runs, the update pauses it; other downloads keep their state. */
    @Test
    public void systemUpdatePressedWhileDownloadingPausesIt() throws Exception {
        DownloadDao downloads = new DownloadDao(RuntimeEnvironment.getApplication());
        // Status 1 for the offered APK's URL and 3 for another one; the test checks that the other
        // keeps its 3 after the click.
        downloads.saveStatus("http://epg.example/apk/unity-2.0.0.apk", 1);
        downloads.saveStatus("http://epg.example/apk/other.apk", 3);
        UserSystemUpdateActivity a = start(UserSystemUpdateActivity.class, new Intent());
        Pump.until("the offer", () -> a.findViewById(R.id.update_layout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.update_enter).performClick();
        assertEquals("下载已暂停", ShadowToast.getTextOfLatestToast());
        assertEquals(3, downloads.getStatusByUrl("http://epg.example/apk/other.apk"));
        // Drops the table so these saved statuses do not reach other tests.
        downloads.deleteTable();
    }
}
