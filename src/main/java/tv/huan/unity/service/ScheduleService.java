/*
 * Sticky service that turns message box commands into a web popup. An "action" extra equal to the
 * message box action makes handleMessageFromMBox parse the "strongtvbox" extra as JSON into a
 * MessBody. Only an interact message, arriving while this app's package is on top and the player
 * is not full screen, fills the user agent and starts the web service with the business URL and
 * 30. The static handler helpers forward to mHandler only while it is non-null. onDestroy removes
 * pending code-3 messages and then clears the handler.
 */
package tv.huan.unity.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lorvirel.edu.tvplayer.PlayerSettings;

import tv.huan.app.config.UserAgent;
import tv.huan.unity.App;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.GJsonUtils;
import tv.huan.unity.util.Log;

public class ScheduleService extends Service {
    /**
     * Static so other classes can post through the helpers below; while it is null, every helper
     * call is dropped.
     */
    public static Handler mHandler = null;

    public static boolean isHandler() {
        return mHandler != null;
    }

    public static void sendMessage(Message mes) {
        if (isHandler()) {
            mHandler.sendMessage(mes);
        }
    }

    public static void sendMessageDelay(Message mes, long delay) {
        if (isHandler()) {
            mHandler.sendMessageDelayed(mes, delay);
        }
    }

    public static void removeMessage(int mes) {
        if (isHandler()) {
            mHandler.removeMessages(mes);
        }
    }


    public static final String TAG = "ScheduleService";
    /**
     * Message codes for mHandler; only code 3 is removed here, in doCleanUp.
     */
    public static final int EVENT_REQEUST_CURRENT_CHANNEL_UNCLOCK = 3;
    public static final int ENENT_GLOBAL_SHOW = 258;
    public static final int EVENT_DELAY_SCHEDULE_COMEON = 256;
    public static final int EVENT_DELAY_TIPS_COMEON_VOD = 4353;
    public static final int EVENT_HTML_HIDE_DELAY = 260;
    public static final int TIME_OUT_TIPS_DELAY = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        init();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "flags:" + flags + " START_STICKY_COMPATIBILITY :0 START_STICKY:1 START_REDELIVER_INTENT:3");
        // A sticky restart may pass a null intent, which gives a null action and skips handling.
        String action = intent == null ? null : intent.getStringExtra("action");
        Log.e(TAG, "action :" + action + " current State:");

        if ("tv.huan.unity.messagebox.action".equals(action)) {
            handleMessageFromMBox(intent);
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void doCleanUp() {
        Log.i(TAG, "00000--------- doClearnup");
        removeMessage(EVENT_REQEUST_CURRENT_CHANNEL_UNCLOCK);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestory");
        // Cleanup must run before the handler is cleared, because removeMessage does nothing once
        // mHandler is null.
        doCleanUp();
        mHandler = null;
        Log.e(TAG, "kill self strongtv Process!!!");
        super.onDestroy();
    }


    @SuppressLint("NewApi")
    private void init() {
        if (!isHandler()) {
        }
    }



    public void handleMessageFromMBox(Intent intent) {

        String msgType = intent.getStringExtra("type");
        String content = intent.getStringExtra("strongtvbox");

        intent.getStringExtra("messFrom");

        Log.i(TAG, "Receive from MBox message type=" + msgType + " content:" + content);

        // Only a non-null result is acted on below.
        MessBody messBody = (MessBody) GJsonUtils.json2Object(content, MessBody.class);

        if (messBody != null) {

            if (MessBody.MESS_TYPE_INTERACT.equals(messBody.getMsgType()) ) {

                // only shown while this app is in front and the player is not full screen
                String packageName = AppUtils.getRunningTasksTopActivity(this);
                // An empty top package name counts as not being in front.
                if (!TextUtils.isEmpty(packageName) && packageName.equals(AppUtils.getPackageName(this))) {
                    if (!PlayerSettings.getInstance(this).isFullVideo()) {

                        // The same MessBody goes to both this call and startWebService.
                        UserAgent.getUserAgent(App.getContext(), messBody, "");

                        // The URL comes from getBusinessUrl, so it is "" rather than null when the
                        // message has none.
                        App.startWebService(30, messBody.getBusinessUrl(), "", "ACT", messBody);


                    }
                }
            }
        }
    }

    private void stopMySelf() {
        stopSelf();
        getApplication().onTerminate();
    }
}
