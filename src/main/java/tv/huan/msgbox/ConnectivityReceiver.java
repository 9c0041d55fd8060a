/*
 * Reacts to connectivity broadcasts by checking the active network and steering the XMPP session
 * owned by the given NotificationService. When a connected network appears, it takes one of three
 * paths: it restarts MsgBox if no host is stored, drops and re-opens a live connection, or starts
 * the reconnection thread unless the stored config marks this as the first network change. With no
 * active network it only closes an open connection. Every broadcast ends by committing a
 * network-change record, which the first-change check reads on later broadcasts.
 */
package tv.huan.msgbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ConnectivityReceiver.class);

	private NotificationService notificationService;

	private boolean mIsConneced = true;

	public ConnectivityReceiver(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(LOGTAG,
				"ConnectivityReceiver.onReceive()...  ======" + intent.getAction());

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which selects the
		// disconnect branch below.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			// Network is present
			Log.e(LOGTAG, "Network Type = " + networkInfo.getTypeName());
			Log.e(LOGTAG, "Network State = " + networkInfo.getState());
			if (networkInfo.isConnected()) {
				//依据网络连接变化
				Log.e(LOGTAG, "Network Connecting...");
				// An empty stored host means no login address has been fetched yet, so MsgBox is
				// stopped and started again rather than reconnecting to an unknown server.
				if (TextUtils.isEmpty(ShareUtil.getInstance()
						.getShareConfig(context).getHost())) {
					MsgBox.getInstance().stop();
					MsgBox.getInstance().start();
				} else if (notificationService.getXmppManager().getConnection() != null
						&& notificationService.getXmppManager().getConnection()
								.isConnected()) {
					// The connection is closed before reconnecting so the session is rebuilt on
					// the newly connected network.
					notificationService.getXmppManager().getConnection()
							.disconnect();
					notificationService.connect();
				} else if (!ShareUtil.getInstance()
						.getShareConfig(context).isfirstNetChange()) {
					Log.e("Tag", "msgbox========即将开始重新练级");
					notificationService.getXmppManager()
							.startReconnectionThread();
				}
			}
		} else {
			// There are not any Network connected
			Log.e(LOGTAG, "Network unavaliable...");
			if (notificationService.getXmppManager().getConnection() != null
					&& notificationService.getXmppManager().getConnection()
							.isConnected()) {
				notificationService.getXmppManager().getConnection()
						.disconnect();
			}
		}
		//记录下网络变化
		ShareUtil.getInstance().getShareConfig(context).commitNetChange();
	}

}
