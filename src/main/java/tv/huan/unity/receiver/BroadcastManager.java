/*
 * Starts OrderRemindService and later stops it, keeping the start Intent in a static field so the
 * stop call can reuse that same Intent.
 */
package tv.huan.unity.receiver;

import android.content.Context;
import android.content.Intent;

import tv.huan.unity.service.OrderRemindService;

// broadcast活动定时提醒
public class BroadcastManager {

	private static Intent intent;
	/**
	 * 启动tips发送服务
	 * @param context
	 */
	public static void sendBroadcastToTipsService(Context context){
		intent = new Intent(context, OrderRemindService.class);
		context.startService(intent);

	}

	/**
	 * 关闭tips发送服务
	 * @param context
	 */
	public static void closeBroadcastToTipsService(Context context){
		// A null context skips the stop call.
		if (context!=null){
			context.stopService(intent);
		}
	}


}
