/*
 * Owns the push connection for the service's lifetime. onCreate builds the executor, the task
 * helpers and the XmppManager, registers three receivers, then calls connect. onDestroy undoes
 * this in reverse: it unregisters the receivers, disconnects, and shuts the executor down.
 * TaskSubmitter and TaskTracker are inner classes that share the service's fields. Whatever is
 * submitted through TaskSubmitter runs one task at a time in submission order.
 */
package tv.huan.msgbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.huan.msgbox.receiver.NotificationReceiver;
import tv.huan.msgbox.utils.AppUtils;
import tv.huan.msgbox.utils.Log;

/**
 * 推送服务：建立 XmppManager，注册网络变化、设备信息上报和通知转发的广播接收者后连接服务器；
 * 销毁时全部撤销并断开连接。所有连接任务都在同一个单线程池里顺序执行。
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationService.class);

	private ExecutorService executorService;

	private TaskSubmitter taskSubmitter;

	private TaskTracker taskTracker;

	private XmppManager xmppManager;

	private BroadcastReceiver connectivityReceiver;

	private BroadcastReceiver uploadDeviceInfoRecevier;

	private BroadcastReceiver notificationReceiver;

	@Override
	public void onCreate() {
		Log.e(LOGTAG, "NotificationService.onCreate()...");
		// A single worker thread means submitted tasks never overlap, and a long-running task
		// delays every task queued after it.
		executorService = Executors.newSingleThreadExecutor();
		taskSubmitter = new TaskSubmitter();
		taskTracker = new TaskTracker();
		xmppManager = new XmppManager(this);

		notificationReceiver = new NotificationReceiver();
		registerReceiver(notificationReceiver, new IntentFilter(
				AppUtils.getNotificationMsgAction(this)));
		uploadDeviceInfoRecevier = new UploadDeviceInfoRecevier(this);
		registerReceiver(uploadDeviceInfoRecevier, new IntentFilter(
				AppUtils.getUploadAction(this)));
		connectivityReceiver = new ConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		connect();
	}

	@Override
	public void onDestroy() {
		Log.e(LOGTAG, "NotificationService.onDestroy()...");
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(uploadDeviceInfoRecevier);
		unregisterReceiver(notificationReceiver);
		// Disconnect comes before shutdown; shutdown lets already queued tasks finish, but after
		// it TaskSubmitter refuses new ones.
		xmppManager.disconnect();
		executorService.shutdown();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void connect() {
		xmppManager.connect();
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	/**
	 * 把任务交给服务的单线程池；服务已关闭时不再接收任务。
	 */
	public class TaskSubmitter {

		public Future<?> submit(Runnable task) {
			// After onDestroy, submit returns null instead of letting the executor reject the
			// task, so callers must handle a null Future.
			if (executorService.isShutdown()) {
				return null;
			}
			return executorService.submit(task);
		}

	}

	/**
	 * 记录正在提交的任务数。
	 */
	public class TaskTracker {

		/**
		 * Starts at zero and is changed by increase and decrease, both of which lock this tracker.
		 */
		public int count;

		public synchronized void increase() {
			count++;
		}

		public synchronized void decrease() {
			count--;
		}

	}

}
