/*
 * Records the user name and starts the background NotificationService once a login address has
 * been requested. startService asks HuanNetManager for the XMPP server info. After a non-empty
 * reply or an error, it posts a message that starts NotificationService 3 seconds later through
 * the handler. Host and port from a reply go into static fields and the shared config, where
 * ReconnectionThread and ConnectivityReceiver read the host. Construction must succeed first,
 * because it rejects empty user names and seeds the static USERNAME.
 */
package tv.huan.msgbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import tv.huan.msgbox.net.HuanNetManager;
import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.msgbox.utils.HttpRequester;
import tv.huan.msgbox.utils.HttpRespons;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public final class ServiceManager {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ServiceManager.class);

	private Context context;
	/**
	 * Static, so every instance shares them and the latest reply overwrites earlier values.
	 */
	public static String XMPP_HOST;
	public static int XMPP_PORT;
	public static String USERNAME;

	private static String host;
	private static int port = 0;

	public ServiceManager(Context context, String userName) {
		this.context = context;
		// Both null and "" are rejected, the latter also with NullPointerException.
		if (TextUtils.isEmpty(userName)) {
			Log.e("tag", "msgbox  the user name is null");
			throw new NullPointerException("user name is null");
		}
		ShareUtil.getInstance().getShareConfig(context).setUserName(userName);
		ServiceManager.USERNAME = userName;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 starts NotificationService. Message 2 calls sendBroadCast.
			case 1:
				startNotificationService();
				break;
			case 2:
				sendBroadCast();
				break;
			default:
				break;
			}
		}

	};

	private void sendBroadCast() {
	}

	/**
	 * Initializes the app.
	 */
	public void startService() {
		getLoginAddressNew();
		// Message 2 is queued at once, without waiting for the address request to finish.
		mHandler.sendEmptyMessage(2);
	}

	private void startNotificationService() {
		Log.e("Tag", "msgbox ******will start in thread");
		Intent intent = new Intent(context, NotificationService.class);
		context.startService(intent);
	}

	/** 新的获取链接地址的方法 */
	private void getLoginAddressNew() {
		Log.e("afasd", "will get login address");
		// Falls back to the stored user name if the static field is empty, for example after a new
		// process starts.
		if (TextUtils.isEmpty(ServiceManager.USERNAME)) {
			ServiceManager.USERNAME = ShareUtil.getInstance()
					.getShareConfig(context).getUserName();
		}
		String json = "{\"callid\":\"1234567\",\"dnum\":\"" + USERNAME
				+ "\",\"didtoken\":\"" + USERNAME
				+ "\",\"apiversion\":\"1.0\"}";
		HuanNetManager.getInstance(context).getLoginIp(json,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A null or empty reply returns without posting message 1, so the service
						// is not started on that path.
						if (response == null) {
							Log.e("tag", "because response is null will return");
						} else {
							String content = response.toString();
							if (TextUtils.isEmpty(content)) {
								Log.e("tag",
										"because content is null will return");
							} else {
								Log.e("tag", "get ip response==" + content);
								try {
									JSONObject obj = new JSONObject(content);
									ServiceManager.XMPP_HOST = obj
											.getString("host");
									ServiceManager.XMPP_PORT = obj
											.getInt("port");
									ShareUtil
											.getInstance()
											.getShareConfig(
													ServiceManager.this.context)
											.commitIp(
													ServiceManager.XMPP_HOST,
													ServiceManager.XMPP_PORT);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Message 1 is posted even after a parse failure, so the service
								// starts with whatever the config already holds.
								mHandler.sendEmptyMessageDelayed(1, 3000);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("Tag", "999999999get login ip error "
								+ error.getMessage());
						// Errors also start the service after 3 seconds, so a failed lookup does
						// not block startup.
						mHandler.sendEmptyMessageDelayed(1, 3000);
					}
				});
	}

	/**
	 * 获取登陆地址，在子线程中向平台请求登陆的地址并保存
	 */
	private void getLoginAddress() {

		// A blocking variant that runs the request on its own thread and posts message 1 with no
		// delay, whether or not the request succeeded.
		Thread getAddress = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e("Tag", "msgbox ******will get login address");
				try {
					HttpRequester mRequester = new HttpRequester();
					if (TextUtils.isEmpty(ServiceManager.USERNAME)) {
						ServiceManager.USERNAME = ShareUtil.getInstance()
								.getShareConfig(context).getUserName();
					}
					String json = "{\"callid\":\"1234567\",\"dnum\":\""
							+ ServiceManager.USERNAME + "\",\"didtoken\":\""
							+ ServiceManager.USERNAME
							+ "\",\"apiversion\":\"1.0\"}";

					String url = Constants.GETLOGINIPNORMAL;
					if (!MsgBox.getInstance().isReleaseModel()) {
						url = Constants.GETLOGINIPNORMALTEST;
					}

					HttpRespons response = mRequester.sendPostJson(url, json);

					String content = response.getContent();

					// 只要返回地址就拿过来使用
					JSONObject obj = new JSONObject(content);
					// These writes reach the static fields from a worker thread, unlike the
					// handler-driven path above.
					XMPP_HOST = obj.getString("host");
					XMPP_PORT = obj.getInt("port");
					ShareUtil.getInstance().getShareConfig(context)
							.commitIp(XMPP_HOST, XMPP_PORT);
					Log.e("Tag", "msgbox get login ip===" + XMPP_HOST
							+ ", port==" + XMPP_PORT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		});

		getAddress.start();

	}

	/**
	 * Stops NotificationService by the same explicit intent that started it.
	 */
	public void stopService() {
		// Stop the Notification service
		Intent intent = new Intent(context, NotificationService.class);
		context.stopService(intent);
	}

	private void setNotificationIcon(int iconId) {
	}

	private static void viewNotificationSettings(Context context) {
		// Opens NotificationSettingsActivity from the given context.
		Intent intent = new Intent().setClass(context,
				NotificationSettingsActivity.class);
		context.startActivity(intent);
	}

	private static String getHost() {
		return host;
	}

	private static void setHost(String host) {
		ServiceManager.host = host;
	}

	private static int getPort() {
		return port;
	}

	private static void setPort(int port) {
		ServiceManager.port = port;
	}
}
