/*
 * Smack connection listener that acts only when the connection closes on an error, by asking
 * XmppManager to start its reconnection thread; every other callback just logs.
 */
package tv.huan.msgbox;

import org.jivesoftware.smack.ConnectionListener;

import tv.huan.msgbox.utils.Log;

/**
 * 长连接的监听：连接因错误断开时启动重连线程。
 */
public class PersistentConnectionListener implements ConnectionListener {

	private static final String LOGTAG = LogUtil
			.makeLogTag(PersistentConnectionListener.class);

	private final XmppManager xmppManager;

	public PersistentConnectionListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void connectionClosed() {
		Log.d(LOGTAG, "connectionClosed()...");
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.e(LOGTAG, "connectionClosedOnError()..." + e);
		xmppManager.startReconnectionThread();
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.d(LOGTAG, "reconnectingIn()..." + seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.e(LOGTAG, "reconnectionFailed()..." + e);
	}

	@Override
	public void reconnectionSuccessful() {
		Log.d(LOGTAG, "reconnectionSuccessful()...");
	}

}
