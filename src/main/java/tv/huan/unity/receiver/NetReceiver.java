/*
 * Watches connectivity changes and toggles a network dialog. When connected, it closes the NetView
 * dialog and posts a TagListMessageEvent with code 2 on the default EventBus; when disconnected,
 * it shows the dialog. One static instance is registered on the application context by
 * registerReceiver and removed by unregisterReceiver. A static flag makes repeated calls to either
 * method do nothing.
 */
package tv.huan.unity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import tv.huan.unity.App;
import tv.huan.unity.ui.view.NetView;
import tv.huan.unity.util.NetUtils;
import tv.huan.unity.util.TagListMessageEvent;

public class NetReceiver extends BroadcastReceiver {

    private static final String TAG = NetReceiver.class.getSimpleName();

    private boolean isConnected;

    /**
     * True from registerReceiver until the next unregisterReceiver; it is static, so all callers
     * share it.
     */
    private static boolean mReceiverTag = false;
    /**
     * Captured once when the class is initialised, so App.getContext() must already return a
     * usable context at that point.
     */
    private static Context context = App.getContext();
    private static NetReceiver mNetReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Connectivity is queried again through NetUtils rather than read from the broadcast
            // extras.
            isConnected = NetUtils.isConnected(context);

            if (isConnected) {

                NetView.getInstance(context).exitDilog();
                EventBus.getDefault().post(new TagListMessageEvent(2,"the net ok!"));
            } else {
                NetView.getInstance(context).showNetDialog();
            }
        }
    }

    public static void registerReceiver() {
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetReceiver = new NetReceiver();
            context.registerReceiver(mNetReceiver, filter);

        }

    }

    public static void unregisterReceiver() {
        if (mReceiverTag) {
            if (mNetReceiver != null) {
                try {
                    // The flag is cleared before the call, so even if unregistering throws, a
                    // later registerReceiver will register again.
                    mReceiverTag = false;
                    context.unregisterReceiver(mNetReceiver);
                } catch (IllegalArgumentException e) {
                    // an already unregistered receiver is ignored
                    if (!e.getMessage().contains("Receiver not registered")) {
                        throw e;
                    }
                }
            }
        }

    }
}
