/*
 * Forwards the system's once-a-minute time tick broadcast to a single no-argument callback. One
 * shared instance stores the callback; setReceiver saves it and registers the internal receiver
 * for ACTION_TIME_TICK, and unregisterReceiver detaches that receiver from the given context.
 */
package tv.huan.unity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// 时间更新监控工具类
public class TimeBroadcastUtil {
	
	private static final String TAG = TimeBroadcastUtil.class.getSimpleName();
	
	private BroadcastReceiver timeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(TAG, "timeBroadcastReceiver onReceive:" + intent.getAction());
			// Rechecks the action so only time ticks reach the callback.
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				if (receiver != null)
					receiver.onReceive();
			}
		}
	};
	
	public interface Receiver {
		void onReceive();
	}
	
	private static final TimeBroadcastUtil instance = new TimeBroadcastUtil();
	
	private TimeBroadcastUtil() {}
	
	public static TimeBroadcastUtil getInstance() {
		return instance;
	}
	
	private Receiver receiver;
	/**
	 * Replaces any earlier callback; the tick broadcast reaches only receivers registered in code
	 * like this one.
	 */
	public void setReceiver(Context context, Receiver receiver) {
		this.receiver = receiver;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		context.registerReceiver(timeBroadcastReceiver, intentFilter);
	}
	
	public void unregisterReceiver(Context context) {
		if (timeBroadcastReceiver != null) {
			context.unregisterReceiver(timeBroadcastReceiver);
		}
	}
	
}
