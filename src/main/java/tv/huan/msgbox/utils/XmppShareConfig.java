/*
 * Stores XMPP connection settings, device details and several flags in the private
 * SharedPreferences file "devicesInfo". Each setter opens its own Editor and calls commit(), which
 * writes synchronously, and each getter supplies a default when its key is absent. Some keys have
 * more than one writer: XMPP_USERNAME and XMPP_PASSWORD are set by commitChartName, commitUserInfo
 * and commitInfo, and XMPP_HOST and XMPP_PORT by commitIp and commitInfo, so the last call wins.
 */
package tv.huan.msgbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Random;

import tv.huan.msgbox.Constants;

public class XmppShareConfig {
	private SharedPreferences pref;
	
	public XmppShareConfig(Context context) {
		pref = context.getSharedPreferences("devicesInfo",
				Context.MODE_PRIVATE);
	}

	public void commitIp(String ip, int port) {
		SharedPreferences.Editor editor =pref.edit();
		editor.putString("XMPP_HOST", ip);
		editor.putInt("XMPP_PORT", port);
		editor.commit();
		
	}
	public void commitChartName(String chartName){
		String col = "|";
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Constants.CHARTNAME, chartName);
		// The username becomes the chart name plus "|111", e.g. "tv01" gives "tv01|111"; a null
		// name becomes "null|111" through String.valueOf.
		editor.putString("XMPP_USERNAME", new StringBuilder(String.valueOf(chartName)).append(col)
				.append("111").toString());
		editor.putString("XMPP_PASSWORD", "111");
		editor.commit();
	}
	public String getChartName() {
		return pref.getString(Constants.CHARTNAME, null);
	
	}
	public String getUserName() {
		return pref.getString("XMPP_USERNAME", null);
	
	}
	public void setUserName(String userName) {
		Editor editor = pref.edit();
		editor.putString("XMPP_USERNAME", userName);
		editor.commit();
	
	}
	public void commitUserInfo(String userName, String password) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("XMPP_USERNAME", userName);
		// The password argument is not stored; the password is set to "111", as in
		// commitChartName.
		editor.putString("XMPP_PASSWORD", "111");
		editor.commit();

	}
	/**
	 * Defaults to true until commitNetChange has stored false, so it only reports whether that
	 * call has happened.
	 */
	public boolean isfirstNetChange(){
		return pref.getBoolean("netchange", true);
		
	}
	
	public void commitNetChange(){
		Editor editor = pref.edit();
		editor.putBoolean("netchange", false);
		editor.commit();
		
	}
	
	
	public String getPwd() {
		return pref.getString("XMPP_PASSWORD", "test");
	}
	
	public String getHost(){
		return pref.getString("XMPP_HOST", "");
	}
	
	public int getPort(){
		return pref.getInt("XMPP_PORT", 0);
	}
	
	public void setInterval(int time){
		// Zero is ignored, leaving the stored value or the 60 that getInterval returns by default.
		if(time != 0){
			Editor editor = pref.edit();
			editor.putInt("interval", time);
			editor.commit();
		}
	}
	public int getInterval(){
		return pref.getInt("interval", 60);
	}
	public boolean isNeedUploadSate(){
		return pref.getBoolean("upload", false);
		
	} 
	
	public void commitHadUpload(){
		Editor editor = pref.edit();
		editor.putBoolean("upload", true);
		editor.commit();
		
	}
	public void removeHadUpload(){
		Editor editor = pref.edit();
		editor.putBoolean("upload", false);
		editor.commit();
		
	}
	
	
	/**
	 * 如果设备id 为空，则手动生成一个设备id
	 */
	public void commitDevId(String deviceID) {
		// The given id is stored before it is checked, so a blank or all-zero id is still kept
		// under DEVICE_ID.
		Editor editor = pref.edit();
		editor.putString("DEVICE_ID", deviceID);
		editor.commit();
		
		// A usable id is non-blank after trimming and not made only of zeros: "0000" or " " fall
		// through to the generated id, while "12a0" returns here.
		if (deviceID != null && deviceID.trim().length() != 0 && !deviceID.matches("0+")) {
			return;
		}
		if (pref.contains("EMULATOR_DEVICE_ID")) { // 已经产生过随机设备id时沿用该id
			pref.getString("EMULATOR_DEVICE_ID", "");
		} else {
			// Only when no generated id exists yet: "EMU" plus a random long seeded from the
			// current time, written through the same editor with a second commit.
			editor.putString("EMULATOR_DEVICE_ID",
					"EMU" + new Random(System.currentTimeMillis()).nextLong());
			editor.commit();
		}
	}

	public void setNotificationIcon(int notificationIcon) {
		Editor editor = pref.edit();
		editor.putInt("NOTIFICATION_ICON", notificationIcon);
		editor.commit();
	}
	
	public void commitInfo(String apiKey, String version, String xmppHost,
			int xmppPort, String username, String password, String packageName,
			String className) {
		Editor editor = pref.edit();
		editor.putString("API_KEY", apiKey);
		editor.putString("VERSION", version);
		// A null host and a zero port fall back to built-in defaults, the port being 5222, the
		// usual XMPP client port.
		if (xmppHost == null) {
			editor.putString("XMPP_HOST", "203.0.113.118");
		} else {
			editor.putString("XMPP_HOST", xmppHost);
		}
		if (xmppPort == 0) {
			editor.putInt("XMPP_PORT", 5222);
		} else {
			editor.putInt("XMPP_PORT", xmppPort);
		}
		editor.putString("XMPP_USERNAME", username);
		editor.putString("XMPP_PASSWORD", password);
		editor.putString("CALLBACK_ACTIVITY_PACKAGE_NAME", packageName);
		editor.putString("CALLBACK_ACTIVITY_CLASS_NAME", className);
		editor.commit();
	}
	
	public void setDevModel(String model){
		Editor editor = pref.edit();
		editor.putString("devmodel", model);
		editor.commit();
	}
	public String getDevModel(){
		return pref.getString("devmodel", "");
	}
	
	public void setDevShip(String ship){
		Editor editor = pref.edit();
		editor.putString("devship", ship);
		editor.commit();
	}
	
	public String getDevShip(){
		return pref.getString("devship", "");
	}
	
	public void setDevPlatform(String platform){
		Editor editor = pref.edit();
		editor.putString("platform", platform);
		editor.commit();
	}
	public String getDevPlatform(){
		return pref.getString("platform", "");
	}
	public void setDevAddress(String address){
		Editor editor = pref.edit();
		editor.putString("devaddress", address);
		editor.commit();
	}
	public String getDevAddress(){
		return pref.getString("devaddress", "");
	}
	public void setErrorTime(String time){
		// Null is ignored, so a stored error time is never cleared through this method.
		if(time!=null){
			Editor editor = pref.edit();
			editor.putString("error_time", time);
			editor.commit();	
		}
	}
	public String getErrorTime(){
		return pref.getString("error_time", "");
	}
	public void setAdDay(String day){
		Editor editor = pref.edit();
		editor.putString("vir_day", day);
		editor.commit();	
	}
	public String getAdDay(){
		return pref.getString("vir_day", "");
	}
	
	public void setUploadClientInfo(String info){
		Editor editor = pref.edit();
		editor.putString("upload_client", info);
		editor.commit();
	}
	
	public String getUploadClientInfo(){
		return pref.getString("upload_client", "");
	}
	
	public void setNeedArea(boolean need){
		Editor editor = pref.edit();
		editor.putBoolean("need_area", need);
		editor.commit();
	}
	
	/**
	 * Defaults to true until setNeedArea stores a value.
	 */
	public boolean isNeedArea(){
		return pref.getBoolean("need_area", true);
	}
	
}
