package tv.huan.unity.service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import tv.huan.unity.Pump;
import tv.huan.unity.R;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.receiver.BroadcastManager;
import tv.huan.unity.ui.activity.DetailsActivity;
import tv.huan.unity.util.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reservation reminders: a reservation stored on the details screen starts OrderRemindService, which
 * shows the tip (channel and programme) at the nearest reservation's time and asks for the next one.
 * The test plays the system: it starts the service from the intent the app asked for and moves the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationRemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void freshProcess() {
        // A device process starts with no handler and an empty reservation table; in one test JVM
        // both survive from the test before.
        OrderRemindService.mHandler = null;
        DetailsProgrammeDao dao = DetailsProgrammeDao.getInstance(app);
        for (DetailsProgrammeTable row : dao.getOrderProgramList()) {
            dao.delOrderProgramFromDB(row);
        }
        // Robolectric's stand-in animation runner cannot animate a window's root view (the tip's).
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void restoreAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void reservationOnDetailsScreenShowsTipAtItsTimeThenHidesAndAsksForTheNext() throws Exception {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("contentId", "58ac19263fc9e2222f1ce193")).setup().get();
        final RecyclerView programmes = (RecyclerView) details.findViewById(R.id.details_programme_recyclerview);
        Pump.until("the programme list", () -> programmes.getAdapter() != null && programmes.getChildCount() > 1);
        // the second programme is tomorrow's, always ahead
        programmes.getChildAt(1).performClick();

        DetailsProgrammeTable stored = DetailsProgrammeDao.getInstance(app).getOrderProgramList().get(0);
        assertEquals("北京卫视", stored.getChannelName());
        OrderRemindService service = startRequestedService();

        View tip = awaitTip(service, stored.getProgramStartTime());
        assertEquals("北京卫视欢乐喜剧人", ((TextView) tip.findViewById(R.id.acr_tips_title)).getText().toString());
        assertNull(nextStarted(OrderRemindService.class));

        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertNull("hidden after 15 s", tip(service));
        assertNotNull(nextStarted(OrderRemindService.class));
    }

    @Test
    public void nearestFutureReservationIsRemindedAndPastOnesDropped() throws Exception {
        DetailsProgrammeDao dao = DetailsProgrammeDao.getInstance(app);
        long now = System.currentTimeMillis();
        dao.putOrderProgramToDB("cctv1", "CCTV-1", "三小时后", format(now + 3 * 3600000L));
        dao.putOrderProgramToDB("cctv9", "CCTV-9", "一小时前", format(now - 3600000L));
        String nearStart = format(now + 3600000L);
        dao.putOrderProgramToDB("btv", "北京卫视", "一小时后", nearStart);
        BroadcastManager.sendBroadcastToTipsService(app);
        OrderRemindService service = startRequestedService();

        List<String> left = new ArrayList<>();
        for (DetailsProgrammeTable row : dao.getOrderProgramList()) {
            left.add(row.getProgramTitle());
        }
        assertEquals("[三小时后, 一小时后]", left.toString());

        View tip = awaitTip(service, nearStart);
        assertEquals("北京卫视一小时后", ((TextView) tip.findViewById(R.id.acr_tips_title)).getText().toString());
        View title = tip.findViewById(R.id.acr_tips_title);
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertNull("hidden on DOWN", tip(service));
    }

    /** The reminder and schedule services ask to be restarted; a restart brings no intent. */
    @Test
    public void servicesAreStickyAndTakeARestartWithoutAnIntent() {
        OrderRemindService remind = Robolectric.buildService(OrderRemindService.class).create().get();
        assertEquals(Service.START_STICKY, remind.onStartCommand(new Intent(), 0, 1));
        ScheduleService schedule = Robolectric.buildService(ScheduleService.class).create().get();
        assertEquals(Service.START_STICKY, schedule.onStartCommand(null, 0, 1));
    }

    private OrderRemindService startRequestedService() {
        Intent start = nextStarted(OrderRemindService.class);
        assertNotNull(start);
        // never destroyed here: onDestroy ends the process (System.exit)
        return Robolectric.buildService(OrderRemindService.class, start).create().startCommand(0, 1).get();
    }

    /** The next start the app asked for of this service (the push SDK's service starts beside it). */
    private Intent nextStarted(Class<?> service) {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !start.getComponent().getClassName().equals(service.getName()));
        return start;
    }

    /** Moves the clock to the programme's start, then on until the tip shows (a minute after it). */
    private View awaitTip(OrderRemindService service, String startTime) {
        long toStart = DateUtils.getTimeInMillis(startTime) - System.currentTimeMillis();
        ShadowLooper.idleMainLooper(toStart, TimeUnit.MILLISECONDS);
        assertNull("not before its time", tip(service));
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View tip = tip(service);
            if (tip != null) {
                return tip;
            }
        }
        fail("no tip for " + startTime);
        return null;
    }

    private static View tip(Context context) {
        WindowManagerImpl wm = (WindowManagerImpl) context.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.acr_tips_title) != null) {
                return view;
            }
        }
        return null;
    }

    private static String format(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }
}
