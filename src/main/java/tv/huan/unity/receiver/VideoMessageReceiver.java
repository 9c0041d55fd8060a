/*
 * Passes play-control broadcasts on to the default EventBus as a PlayerMessEvent that carries the
 * isPause flag.
 */
package tv.huan.unity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import tv.huan.unity.entity.PlayerMessEvent;
import tv.huan.unity.util.Log;

public class VideoMessageReceiver extends BroadcastReceiver {

    private static final String TAG = VideoMessageReceiver.class.getSimpleName();

    private static final String ACTION = "tv.huan.unity.action.Play_Control";

    public VideoMessageReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction().equals(ACTION)) {

            // A missing extra defaults to true, so an intent without isPause is treated as a pause
            // request.
            boolean isPause = intent.getBooleanExtra("isPause", true);

            EventBus.getDefault().post(new PlayerMessEvent(isPause));

            Log.d(TAG, "--huan_videomessage_is success!!!+" + isPause);
        }


    }


}
