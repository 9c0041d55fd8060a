/*
 * Reports connectivity as one of three int codes and pushes a fresh code to a single callback
 * whenever the system broadcasts a connectivity change. One shared instance holds that callback;
 * setReceiver stores it and registers the internal broadcast receiver, which recomputes the status
 * on each broadcast through getNetworkStatus and forwards it. unregisterReceiver needs a context
 * the receiver was registered with.
 */
package tv.huan.unity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 网络状态监控工具类
public class NetworkStateUtil {
	
	private static final String TAG = NetworkStateUtil.class.getSimpleName();
	
	/**
	 * Codes returned by getNetworkStatus; any connected network other than Wi-Fi is reported as
	 * NETWORK_CABLE_CONNECTED.
	 */
	public static final int NETWORK_WIFI_ENABLED = 1;
	public static final int NETWORK_CABLE_CONNECTED = 2;
	public static final int NETWORK_DOWN = 3;
	
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "networkState onReceive:" + intent.getAction());
			// Reads the active network at delivery time instead of the intent extras.
			int status = getNetworkStatus(context);
			if (receiver != null)
				receiver.onReceive(status);
		}
	};
	
	public interface Receiver {
		void onReceive(int status);
	}
	
	private static final NetworkStateUtil instance = new NetworkStateUtil();
	
	private NetworkStateUtil() {}
	
	public static NetworkStateUtil getInstance() {
		return instance;
	}
	
	private Receiver receiver;
	/**
	 * Replaces any earlier callback, since only one is held.
	 */
	public void setReceiver(Context context, Receiver receiver) {
		this.receiver = receiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkStateReceiver, intentFilter);
	}
	
	public void unregisterReceiver(Context context) {
		if (networkStateReceiver != null) {
			context.unregisterReceiver(networkStateReceiver);
		}
	}
	
	public int getNetworkStatus(Context context) {
		// NETWORK_DOWN is also what comes back if the lookup throws, for example when no
		// ConnectivityManager is returned.
		int status = NETWORK_DOWN;
		try {
			ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			// Example: an available, connected mobile network yields 2 (NETWORK_CABLE_CONNECTED);
			// no active network yields 3 (NETWORK_DOWN).
			if (info != null && info.isAvailable() && info.isConnected()) {
				Log.v(TAG, "getNetworkStatus connected!");
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					status = NETWORK_WIFI_ENABLED;
				} else {
					status = NETWORK_CABLE_CONNECTED;
				}
			} else {
				Log.v(TAG, "getNetworkStatus disconnected!");
				status = NETWORK_DOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "status:" + status);
		return status;
	}
	
}
