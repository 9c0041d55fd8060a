/*
 * Reports device details to the XMPP server, but only when a key built from the user name, MAC,
 * the SDK version string and the stored device address differs from the key saved in the shared
 * config. onReceive builds that key and compares it with the saved one. When they differ it saves
 * the new key and builds the payload with getUploadInfo. It then opens a chat to the user name
 * over NotificationService's XMPP connection and sends the payload. A failed send clears the saved
 * key, so the next broadcast tries again. getUploadInfo calls checkApkExist to set the isplus
 * flag.
 */
package tv.huan.msgbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.json.JSONObject;

import tv.huan.msgbox.utils.DateUtils;
import tv.huan.msgbox.utils.DesDecodeUtil;
import tv.huan.msgbox.utils.DeviceInfo;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public class UploadDeviceInfoRecevier extends BroadcastReceiver {

	private static final String TAG = UploadDeviceInfoRecevier.class.getName();

	private NotificationService notificationService;
	Chat newchat = null;

	public UploadDeviceInfoRecevier(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.e("tag", "msgbox ************on receive upload");
		String nameTemp;
		// An empty ServiceManager.USERNAME falls back to the user name stored in the shared
		// config; getUploadInfo and the send branch below resolve the name the same way.
		if (TextUtils.isEmpty(ServiceManager.USERNAME)) {
			nameTemp = ShareUtil.getInstance().getShareConfig(context)
					.getUserName();
		} else {
			nameTemp = ServiceManager.USERNAME;
		}

		StringBuilder tempSb = new StringBuilder();
		String mac = DeviceInfo.getMac(context);
		String address = ShareUtil.getInstance().getShareConfig(context)
				.getDevAddress();
		// The key is a plain concatenation: name "u1", mac "m" and address "a" give
		// "u1msdk_1.0.6a". Changing the version literal therefore changes the key and forces a new
		// report.
		tempSb.append(nameTemp).append(mac).append("sdk_1.0.6")
				.append(address);

		String tempUploadClient = ShareUtil.getInstance()
				.getShareConfig(context).getUploadClientInfo();
		// An equal key means this exact combination was already reported, so nothing is sent.
		if (tempUploadClient.equals(tempSb.toString())) {
			Log.e("tag", "the save client info had upload will return directly");
		} else {
			// The key is saved before sending, so a broadcast arriving during the send is skipped;
			// the catch below resets it to an empty string on failure.
			ShareUtil.getInstance().getShareConfig(context)
					.setUploadClientInfo(tempSb.toString());
			final JSONObject uploadInfo = getUploadInfo(context);
			// With a null intent the key stays saved but nothing is sent.
			if (intent != null) {
				ChatManager chatmanager = notificationService.getXmppManager()
						.getConnection().getChatManager();
				String name;
				if (TextUtils.isEmpty(ServiceManager.USERNAME)) {
					name = ShareUtil.getInstance().getShareConfig(context)
							.getUserName();
				} else {
					name = ServiceManager.USERNAME;
				}

				try {
					// The chat goes to the bare user name, without the "|111" suffix XmppManager
					// uses for login. Any exception here, including a missing connection, clears
					// the saved key.
					newchat = chatmanager.createChat(name, null);
					newchat.sendMessage(uploadInfo.toString());
					commitHadUpload(context);
				} catch (Exception e) {
					ShareUtil.getInstance().getShareConfig(context)
							.setUploadClientInfo("");
				}
			}
		}

	}

	private void commitHadUpload(Context context) {
		ShareUtil.getInstance().getShareConfig(context).commitHadUpload();
	}

	/**
	 * Builds the plain message object, encrypts its string form with DesDecodeUtil.encrypt and
	 * wraps the result as mContent in an envelope of type SYS sent from the user name. If any step
	 * throws, the partly filled envelope is still returned and the saved key is cleared.
	 */
	public JSONObject getUploadInfo(Context c) {
		JSONObject uploadInfo = new JSONObject();
		JSONObject message = new JSONObject();
		String name;
		if (TextUtils.isEmpty(ServiceManager.USERNAME)) {
			name = ShareUtil.getInstance().getShareConfig(c).getUserName();
		} else {
			name = ServiceManager.USERNAME;
		}
		String mac = DeviceInfo.getMac(c);
		try {
			message.put("action", "devicereport");
			String platform = ShareUtil.getInstance().getShareConfig(c)
					.getDevPlatform();
			message.put("platform", platform);
			String manu = android.os.Build.MANUFACTURER;
			message.put("manufacturer", manu);

			boolean isExit = checkApkExist(c, "huan.tv.strongtv");
			if (isExit) {
				message.put("isplus", 1);
			} else {
				message.put("isplus", 0);
			}

			String sysver = android.os.Build.VERSION.RELEASE;
			message.put("sysver", sysver);
			String tempDevModel = ShareUtil.getInstance().getShareConfig(c)
					.getDevModel();
			// An empty stored model falls back to Build.MODEL; the same value is written under
			// both devmodel and devicemod.
			if (TextUtils.isEmpty(tempDevModel)) {
				tempDevModel= android.os.Build.MODEL;
			} 
			message.put("devmodel", tempDevModel);
			
			String ip = DeviceInfo.getIP();
			message.put("ip", ip);
			message.put("dnum", name);
			message.put("devicemod", tempDevModel);
			message.put("version", "sdk_1.0.6");

			String tempChip = ShareUtil.getInstance().getShareConfig(c)
					.getDevShip();
			message.put("devchip", tempChip);

			message.put("mac", mac);

			// The gb and zb coordinates are always empty and are stored as JSON strings, not
			// nested objects.
			JSONObject gb = new JSONObject();
			gb.put("longitude", "");
			gb.put("latitude", "");
			message.put("gb", gb.toString());
			JSONObject zb = new JSONObject();
			zb.put("longitude", "");
			zb.put("latitude", "");
			message.put("zb", zb.toString());

			message.put("timezone", TimeZone.getDefault().getDisplayName());
			message.put("country", "zh");
			String tempAddress = ShareUtil.getInstance().getShareConfig(c)
					.getDevAddress();
			message.put("area", tempAddress);
			message.put("time", DateUtils.formatDateTime(new Date()));

			Log.e(TAG, "will upload content ===" + message.toString());
			String result = DesDecodeUtil.encrypt(message.toString());

			uploadInfo.put("mContent", result);
			uploadInfo.put("id", "1231394949494");
			uploadInfo.put("mType", "SYS");
			uploadInfo.put("fDnum", name);
			uploadInfo.put("didtoken", "111111");
			uploadInfo.put("tDnum", "");
			uploadInfo.put("bcname", "");

			Log.e(TAG, "WILL UPLOAD JSON==" + uploadInfo.toString());

		} catch (Exception e) {
			e.printStackTrace();
			ShareUtil.getInstance().getShareConfig(c)
					.setUploadClientInfo("");
		}
		return uploadInfo;
	}

	/**
	 * Scans every installed package for an exact name match; an empty name returns false without
	 * querying the package manager.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (!TextUtils.isEmpty(pn)) {
					if (pn.equals(packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
