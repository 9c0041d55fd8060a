/*
 * Owns the single XMPP connection of NotificationService and runs every connection step on that
 * service's task submitter. connect() queues a ConnectedTask, which reads the login name, host and
 * port from ServiceManager statics or the stored config. The task then connects with security,
 * compression and SASL disabled and logs in. After login it registers the connection listener and
 * a packet listener for NotificationIQ packets, then calls judgeUploadInfo, which broadcasts the
 * upload action at most once per calendar day. The shared running flag is set by submitTask and
 * cleared when the queued work finishes, so connect() queues nothing while any submitted task is
 * pending. disconnect() queues the removal of the packet listener and the disconnect.
 */
package tv.huan.msgbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;

import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.msgbox.utils.AppUtils;
import tv.huan.msgbox.utils.DateUtils;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static final String XMPP_RESOURCE_NAME = "AndroidpnClient";

	private Context context;

	private NotificationService.TaskSubmitter taskSubmitter;

	private NotificationService.TaskTracker taskTracker;

	private ReconnectionThread reconnection;

	private Handler handler;

	private XMPPConnection connection;

	private String username;

	private String password;

	private String xmppHost;

	private int xmppPort;

	private volatile boolean running = false;

	private PacketListener notificationPacketListener;

	private ConnectionListener connectionListener;

	/**
	 * Constructor.
	 */
	public XmppManager(NotificationService notificationService) {
		context = notificationService;
		// Sets Smack's global reply timeout to 50000 ms, i.e. 50 seconds for every connection in
		// the process.
		SmackConfiguration.setPacketReplyTimeout(50000);

		connectionListener = new PersistentConnectionListener(this);
		notificationPacketListener = new NotificationPacketListener(this);

		taskSubmitter = notificationService.getTaskSubmitter();
		taskTracker = notificationService.getTaskTracker();
		handler = new Handler();

		// This thread is only created here; startReconnectionThread replaces and starts it.
		reconnection = new ReconnectionThread(this);
		running = false;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The running check covers any task queued through submitTask, including a disconnect, not
	 * only earlier connect calls.
	 */
	public synchronized void connect() {
		Log.e(LOGTAG, "XmppManager.connect()...");
		if (!running) {
			ConnectedTask connectedTask = new ConnectedTask();
			submitTask(connectedTask);
		}
	}

	public void disconnect() {
		Log.e(LOGTAG, "XmppManager.disconnect()...");
		terminatePersistentConnection();
	}

	private void terminatePersistentConnection() {
		Runnable runnable = new Runnable() {

			final XmppManager xmppManager = XmppManager.this;

			// Runs on the task submitter thread; when not connected the listener stays registered
			// and nothing happens.
			public void run() {
				if (xmppManager.isConnected()) {
					Log.e(LOGTAG,
							"XmppManager.terminatePersistentConnection()...");
					xmppManager.getConnection().removePacketListener(
							xmppManager.getNotificationPacketListener());
					xmppManager.getConnection().disconnect();
				}
			}

		};
		submitTask(runnable);
	}

	/**
	 * Sends a broadcast with the action from AppUtils.getUploadAction(context) to whatever
	 * receivers are registered for it.
	 */
	public void sendUploadInfo() {
		Log.e("tag", "msgbox ********will send upload");
		Intent intent = new Intent();
		intent.setAction(AppUtils.getUploadAction(context));
		context.sendBroadcast(intent);
	}

	private boolean isNeedUploadSate(Context c) {
		return ShareUtil.getInstance().getShareConfig(c).isNeedUploadSate();
	}

	/**
	 * running is set before submission and cleared in finally after the tracker is decreased, so
	 * each increase gets its decrease even if the runnable throws.
	 */
	private void submitTask(final Runnable runnable) {
		running = true;
		taskTracker.increase();
		taskSubmitter.submit(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					taskTracker.decrease();
					running = false;
				}
			}
		});
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public PacketListener getNotificationPacketListener() {
		return notificationPacketListener;
	}

	public Handler getHandler() {
		return handler;
	}

	private boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	/**
	 * Authentication is checked only on a live connection; a dropped connection counts as
	 * unauthenticated.
	 */
	private boolean isAuthenticated() {
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	private class ConnectedTask implements Runnable {

		final XmppManager xmppManager;

		private ConnectedTask() {
			xmppManager = XmppManager.this;
		}

		public void run() {
			Log.i(XmppManager.LOGTAG, "Connecting...");
			if (!xmppManager.isConnected()) {
				try {

					// The login name gets a fixed "|111" suffix, e.g. "u1" becomes "u1|111"; the
					// password is a fixed literal.
					if (!TextUtils.isEmpty(ServiceManager.USERNAME)) {
						xmppManager.username = ServiceManager.USERNAME + "|111";
					} else {
						xmppManager.username = ShareUtil.getInstance()
								.getShareConfig(xmppManager.context)
								.getUserName() + "|111";
					}

					xmppManager.password = "111";

					if (TextUtils.isEmpty(ServiceManager.XMPP_HOST)) {
						xmppManager.xmppHost = ShareUtil.getInstance()
								.getShareConfig(xmppManager.context).getHost();
					} else {
						xmppManager.xmppHost = ServiceManager.XMPP_HOST;
					}

					// A port of 0 in ServiceManager means unset, so the stored port is used.
					if (ServiceManager.XMPP_PORT == 0) {
						xmppManager.xmppPort = ShareUtil.getInstance()
								.getShareConfig(xmppManager.context).getPort();
					} else {
						xmppManager.xmppPort = ServiceManager.XMPP_PORT;
					}
					Log.e("xmpp host", xmppHost + ", username==" + username);
					Log.e("xmpp port", xmppPort + "");
				} catch (Exception e) {
					return;
				}

				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						xmppHost, xmppPort);
				connConfig
						.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				connConfig.setCompressionEnabled(false);
				connConfig.setSASLAuthenticationEnabled(false);
				connConfig.setDebuggerEnabled(false);

				xmppManager.connection = new XMPPConnection(connConfig);

				int interval = 100;
				try {

					// 1000 * 100 ms sets a 100-second keep-alive interval; this is a global Smack
					// setting applied before connecting.
					SmackConfiguration.setKeepAliveInterval(1000 * interval);

					xmppManager.connection.connect();

					Log.e(LOGTAG, "XMPP connected successfully interval=="
							+ interval);

					// The notification IQ provider is registered only after connect() succeeds; a
					// failed connect skips it and the login below.
					ProviderManager.getInstance().addIQProvider("notification",
							"androidpn:iq:notification",
							new NotificationIQProvider());

				} catch (XMPPException e) {
					Log.e(LOGTAG, "XMPP connection failed" + e.toString());
				}
			}

			Log.i(LOGTAG, "Logining...");

			// Login runs only when a connection exists and is up; an already authenticated client
			// just logs.
			if (!xmppManager.isAuthenticated()) {
				if (xmppManager.connection != null
						&& xmppManager.connection.isConnected()) {
					try {
						xmppManager.connection.login(xmppManager.username,
								xmppManager.password, XMPP_RESOURCE_NAME);
						Log.e(LOGTAG, "Loggedn in successfully");
						if (xmppManager.getConnectionListener() != null) {
							xmppManager.getConnection().addConnectionListener(
									xmppManager.getConnectionListener());
						}

						PacketFilter packetFilter = new PacketTypeFilter(
								NotificationIQ.class);
						PacketListener packetListener = xmppManager
								.getNotificationPacketListener();
						xmppManager.connection.addPacketListener(packetListener,
								packetFilter);
						// The daily upload check runs only after a successful login and listener
						// registration.
						judgeUploadInfo();
					} catch (XMPPException e) {
						Log.e(LOGTAG, "Login XMPP Error");
						Log.e(LOGTAG,
								"Failed to login to xmpp server111. Caused by: "
										+ e.getMessage());
						final String INVALID_CREDENTIALS_ERROR_CODE = "401";
						String errorMessage = e.getMessage();
						if (errorMessage != null
								&& errorMessage
										.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
						}
					} catch (Exception e) {
						Log.e(LOGTAG, "Login Other Error");
						Log.e(LOGTAG, "Failed to login to xmpp server. Caused by: "
								+ e.getMessage());
					}
				}
			} else {
				Log.i(LOGTAG, "Client has been authenticted");
			}
		}
	}

	/**
	 * The thread is restarted only while MsgBox reports the service as running, and a new thread
	 * replaces the old one only once the old one's isRunThread is false.
	 */
	public void startReconnectionThread() {
		if (MsgBox.getInstance().isServiceRunning()) {
			synchronized ("reconnection") {
				if (!reconnection.isRunThread) {
					reconnection = new ReconnectionThread(this);
					reconnection.setName("Xmpp Reconnection Thread");
					reconnection.starThread();
				}
			}
		}

	}

	/**
	 * Compares today's date string from DateUtils.getNowDate with the stored day. When they differ
	 * it broadcasts the upload and stores today, so later logins the same day skip it. A null date
	 * does nothing. UploadDeviceInfoRecevier still applies its own key check on the broadcast.
	 */
	private void judgeUploadInfo() {
		String today = DateUtils.getNowDate();
		String recordDay = ShareUtil.getInstance().getShareConfig(context)
				.getAdDay();
		if (today != null) {
			if (!today.equals(recordDay)) {
				Log.e("tag", "the ad today ==" + today + ", recordDay=="
						+ recordDay);
				sendUploadInfo();
				ShareUtil.getInstance().getShareConfig(context).setAdDay(today);
			} else {
				Log.e(LOGTAG, "had uploaded client info today");
			}
		}
	}

}
