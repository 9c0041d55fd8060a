/*
 * A background thread retries the XMPP connection at a fixed interval. Before looping, it fetches
 * and stores a server address if none is saved. Each pass sleeps, counts an attempt, and stops
 * once the connection is up or the network is gone; otherwise it calls XmppManager.connect.
 * starThread sets isRunThread before start, which run needs to enter the loop. stopThread only
 * clears the flag, so a sleep already in progress finishes first.
 */
package tv.huan.msgbox;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.msgbox.utils.DeviceInfo;
import tv.huan.msgbox.utils.HttpRequester;
import tv.huan.msgbox.utils.HttpRespons;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

/**
 * A thread class for recurrently reconnection.
 * 
 */
public class ReconnectionThread extends Thread {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ReconnectionThread.class);

	private final XmppManager xmppManager;

	/**
	 * Counts passes through the loop, not seconds; the interval itself comes from waiting().
	 */
	private int waiting;

	public boolean isRunThread;

	ReconnectionThread(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		waiting = 0;
	}

	public void starThread() {
		isRunThread = true;
		start();
	}

	public void stopThread() {
		isRunThread = false;
	}

	@Override
	public void run() {
		try {
			isLoginHostEmpty();
			while (isRunThread) {
				Log.d(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
				Thread.sleep(waiting() * 1000L);
				waiting++;
				if (xmppManager.getConnection().isConnected()) {
					// Success resets the counter, so the check after the loop sees 0.
					waiting = 0;
					isRunThread = false;
					break;
				}
				if (!DeviceInfo.isNetworkAvailable(xmppManager.getContext())) {
					isRunThread = false;
					break;
				}
				xmppManager.connect();
			}
			// Reached with a count above five only when the loop ended without connecting after
			// six or more sleeps, about 60 seconds at the 10-second interval.
			if (waiting>5){
				Log.e("tag", "msgbox 重连次数大于5");
				try {
					sendDisConnectMsg(xmppManager.getContext());
				} catch (Exception e) {
				}
			}
		} catch (InterruptedException e) {
			Log.e(LOGTAG, "ReconnectionThread Exception: " + e.toString()
					+ ", ==================次数=" + waiting);
			// Interruption is reported on the manager's handler thread rather than on this thread.
			xmppManager.getHandler().post(new Runnable() {
				@Override
				public void run() {
					xmppManager.getConnectionListener().reconnectionFailed(e);
				}
			});
		}
	}

	/**
	 * 重新链接的间隔
	 * 
	 * @return 间隔秒数
	 */
	private int waiting() {
		// The interval is fixed, so the first attempt comes 10 seconds after the thread starts.
		return 10;
	}

	private void sendDisConnectMsg(Context c) {
	}

	private void isLoginHostEmpty() {
		// 判断登录主机名是否为空，如果此时登录主机为空，需要立即请求一下
		if (TextUtils.isEmpty(ShareUtil.getInstance()
				.getShareConfig(xmppManager.getContext()).getHost())) {
			HttpRequester mRequester = new HttpRequester();
			String USERNAME = ShareUtil.getInstance()
					.getShareConfig(xmppManager.getContext()).getUserName();
			if (!TextUtils.isEmpty(USERNAME)) {
				// Sends the same request body as ServiceManager: the user name goes into both dnum
				// and didtoken.
				String json = "{\"callid\":\"1234567\",\"dnum\":\"" + USERNAME
						+ "\",\"didtoken\":\"" + USERNAME
						+ "\",\"apiversion\":\"1.0\"}";
				try {
					String url = Constants.GETLOGINIPNORMAL;
					// The test endpoint is used whenever MsgBox is not in release mode.
					if (!MsgBox.getInstance().isReleaseModel()) {
						url = Constants.GETLOGINIPNORMALTEST;
					}
					HttpRespons response = mRequester.sendPostJson(url, json);
					String content = response.getContent();
					JSONObject obj = new JSONObject(content);
					String XMPP_HOST = obj.getString("host");
					int XMPP_PORT = obj.getInt("port");
					ShareUtil.getInstance()
							.getShareConfig(xmppManager.getContext())
							.commitIp(XMPP_HOST, XMPP_PORT);
				} catch (Exception e) {
					// On failure the host stays empty, and the reconnect loop still runs.
					e.printStackTrace();
				}
			}
		}
	}
}
