/*
 * Turns each incoming NotificationIQ into a broadcast and copies the packet's fields into intent
 * extras. The broadcast action is built from the host package name. For type, content, sender and
 * recipient, pick replaces a null or empty primary field with its alternate. The intent is
 * restricted to the host package, so only receivers inside this app can get it.
 */
package tv.huan.msgbox;

import android.content.Intent;
import android.text.TextUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

import tv.huan.msgbox.utils.AppUtils;
import tv.huan.msgbox.utils.Log;

/**
 * 收到推送的 NotificationIQ 后，以 AppUtils.getNotificationMsgAction 发出广播，交给
 * NotificationReceiver 转发。msgType/content/fromUser 为空时取 mType/mContent/fDnum。
 */
public class NotificationPacketListener implements PacketListener {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationPacketListener.class);

	private final XmppManager xmppManager;

	public NotificationPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(Packet packet) {
		Log.e(LOGTAG, "NotificationPacketListener.processPacket()...");
		// Packets of any other type reaching this listener are ignored without logging beyond the
		// line above.
		if (packet instanceof NotificationIQ) {
			NotificationIQ notification = (NotificationIQ) packet;
			Intent intent = new Intent(
					AppUtils.getNotificationMsgAction(xmppManager.getContext()));
			intent.putExtra(Constants.NOTIFICATION_ID, notification.getId());
			intent.putExtra(Constants.NOTIFICATION_API_KEY,
					notification.getApiKey());
			intent.putExtra(Constants.NOTIFICATION_MSG_TYPE,
					pick(notification.getMsgType(), notification.getmType()));
			intent.putExtra(Constants.NOTIFICATION_CONTENT,
					pick(notification.getContent(), notification.getmContent()));
			intent.putExtra(Constants.NOTIFICATION_TO_USER,
					pick(notification.getToUser(), notification.gettDnum()));
			intent.putExtra(Constants.NOTIFICATION_FROM_USER,
					pick(notification.getFromUser(), notification.getfDnum()));
			intent.putExtra(Constants.NOTIFICATION_DIDTOKEN,
					notification.getDidtoken());
			intent.putExtra(Constants.NOTIFICATION_BCNAME,
					notification.getBcname());
			// Limiting delivery to this package matches the receiver NotificationService registers
			// for the same action.
			intent.setPackage(AppUtils.getPkgName(xmppManager.getContext()));
			xmppManager.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * Example: value "" with other "x" gives "x"; when both are empty the result is other, which
	 * may be null.
	 */
	private static String pick(String value, String other) {
		return TextUtils.isEmpty(value) ? other : value;
	}

}
