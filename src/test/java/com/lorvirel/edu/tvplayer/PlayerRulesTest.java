/*
 * Robolectric tests of the player view and its controller. Setup makes every shadowed media player
 * report the same length, inflates the player layout into a plain activity, connects the
 * controller to the video view and selects the IJK player type. The tests stand for play time by
 * advancing the main looper, and they press D-pad keys on the controller. Static values in
 * EPVideoPlayUtils outlive each test, so the ad test checks only how much its counter rises and it
 * clears the ad URL it set.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.utils.EPVideoPlayUtils;
import com.lorvirel.edu.tvplayer.utils.NetWorkSpeedUtils;
import com.lorvirel.edu.tvplayer.widget.EduIMediaController;
import com.lorvirel.edu.tvplayer.widget.EduIVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import tv.huan.unity.Pump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the player screens rest on: seeking kept within the media, and the play count the
 * post-roll ad follows. Media last 60 s (the host's).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private Activity activity;
    private EduIVideoView video;
    private EduIMediaController controller;

    @Before
    public void player() {
        // The provider is asked for every data source, so each media item lasts 60000 ms with no
        // preparation delay, plus one info event scheduled at 1 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            ShadowMediaPlayer.MediaInfo i = new ShadowMediaPlayer.MediaInfo(60000, 0);
            i.scheduleInfoAtOffset(1, 3, 0);
            return i;
        });
        // setup takes the activity through create, start and resume before the layout is set on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.edu_tvplayer_video_layout);
        video = activity.findViewById(R.id.video_view);
        controller = activity.findViewById(R.id.edu_tvplayer_controller);
        video.setEduMediaController(controller);
        PlayerSettings.getInstance(activity).setPlayerType(PlayerSettings.PLAYER_TYPE_IJK);
    }

    private static MediaBean media(String id) {
        MediaBean bean = new MediaBean();
        bean.videoId = id;
        bean.playUrl = "http://epg.example/video/" + id + ".mp4";
        return bean;
    }

    private static void play(int seconds) {
        // Advancing the main looper runs every playback callback due in that span, so the shadowed
        // player's position moves on by the same time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A key press on the full-screen controller; the time it shows at once is returned. */
    private String key(int code) {
        // A key press must set the forward flag and its release must clear it. The label is read
        // before idle, so it holds the time the controller showed before any queued seek work ran.
        controller.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        assertTrue(PlayerSettings.getInstance(activity).isForward());
        controller.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        assertFalse(PlayerSettings.getInstance(activity).isForward());
        String shown = ((TextView) activity.findViewById(R.id.edu_tvplayer_current_time)).getText().toString();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void seekingStaysWithinTheMedia() {
        video.playVideoWithBean(media("a"));
        play(5);
        assertTrue(video.isPlaying());
        // After 5 s of play, one 10 s step back would reach −5 s, so 00:00 and a position under
        // 1000 ms show that the seek stops at the start.
        assertEquals("00:00", key(KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(video.getCurrentPosition() < 1000);
        // Each step forward adds 10 s: from 0 to 10, then to 20.
        assertEquals("00:10", key(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("00:20", key(KeyEvent.KEYCODE_DPAD_RIGHT));
        // 35 s more brings the position to about 55 s. One more step would reach 65 s, which stops
        // at the 60 s length and shows as 01:00.
        play(35);
        assertEquals("01:00", key(KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void everyVideoButThePostRollAdCountsAsAPlay() {
        // The counter is static and shared with other tests, so only its increase is checked.
        int plays = EPVideoPlayUtils.VIDEO_PLAY_NUM;
        video.playVideoWithBean(media("a"));
        // Only the bean whose URL equals this static value is expected to play as the ad.
        EPVideoPlayUtils.AD_VIDEO_PLAY_URL = media("ad").playUrl;
        video.playVideoWithBean(media("ad"));
        assertTrue(video.isAdVideo());
        video.playVideoWithBean(media("b"));
        assertFalse(video.isAdVideo());
        // Three plays, one of them the ad, so the count rises by two.
        assertEquals(plays + 2, EPVideoPlayUtils.VIDEO_PLAY_NUM);
        // Cleared so later tests see no ad configured. VIDEO_PLAY_NUM is left as it is.
        EPVideoPlayUtils.AD_VIDEO_PLAY_URL = "";
    }

    /** The start tips show the traffic per second, sampled every 500 ms, until the player goes, even after an error. */
    @Test
    public void netSpeedShowsBytesPerSecondUntilThePlayerIsDestroyed() throws Exception {
        MediaBean broken = media("broken");
        // Every attempt to open this URL throws, so the player fails and shows its error dialog
        // while the speed sampler keeps running.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.playUrl), new IOException());
        PlayerSettings.getInstance(activity).setMediaList(new ArrayList<>(Collections.singletonList(broken)));
        // Received bytes start at zero, which gives the first sample a known base.
        ShadowTrafficStats.setTotalRxBytes(0);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        EduPlayerFragment player = EduPlayerFragment.create(host.get(), null);
        // commitNow attaches the fragment at once, and the idle that follows lets the failing
        // prepare and the error dialog happen.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the error dialog", ShadowDialog.getLatestDialog().isShowing());
        // 51200 bytes over one 500 ms sample is 102400 bytes a second; divided by 1024 that is the
        // expected 100 kb/s.
        ShadowTrafficStats.setTotalRxBytes(51200);
        final TextView speed = host.get().findViewById(R.id.tv_player_tips_networkspeed);
        // Polled rather than asserted once, because the sampler reaches the view through its timer
        // and not on this call.
        Pump.until("the speed", () -> "100 kb/s".equals(speed.getText().toString()));

        // Read before destroy so the sampler can still be inspected after the fragment is gone.
        NetWorkSpeedUtils sampler = ReflectionHelpers.getField(player, "mNetWorkSpeedUtils");
        host.destroy();
        // A null timer shows that sampling stopped when the host was destroyed, not when the error
        // appeared.
        assertNull("the sampler's timer is cancelled", ReflectionHelpers.getField(sampler, "mTimer"));
    }
}
