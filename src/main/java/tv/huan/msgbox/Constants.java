/*
 * Holds the client's shared constants: endpoints that return XMPP server info, broadcast action
 * names, intent extra keys for notifications, preference keys and mutable device descriptors.
 */
package tv.huan.msgbox;

/**
 * Defines many constants used by the client app.
 * 
 */
public class Constants {

	// 获取登录地址的接口
	public static final String GETLOGINIPNORMAL = "http://xmpp.msgbox.example/service/xmpp/getXmppServerInfo";
	// 获取登录地址的测试接口
	public static final String GETLOGINIPNORMALTEST = "http://203.0.113.10:80/service/xmpp/getXmppServerInfo";
	/**
	 * The only endpoint here that does not end in the getXmppServerInfo path.
	 */
	public static final String ADDRESSURL = "http://ipservice.provider.example/ipservice/jsonService.do";
	public static final String SXGDURL_RELEASE = "http://xmpp.admin.broadcaster.example/service/xmpp/getXmppServerInfo";
	/**
	 * SXGDURL_RELEASE and SXGDURL follow the same release and test pairing as GETLOGINIPNORMAL and
	 * GETLOGINIPNORMALTEST.
	 */
	public static final String SXGDURL = "http://10.43.110.43:8080/service/xmpp/getXmppServerInfo";

	// actions used to notify the UI
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	/**
	 * Receivers must match these action strings exactly, including the org.androidpn.client
	 * prefix.
	 */
	public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
	public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

	/**
	 * The NOTIFICATION_* extra keys line up with fields that NotificationIQProvider fills from the
	 * notification XML, such as id, apiKey, msgType, content, toUser, fromUser, didtoken and
	 * bcname.
	 */
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
	public static final String NOTIFICATION_MSG_TYPE = "NOTIFICATION_MSG_TYPE";
	public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
	public static final String NOTIFICATION_TO_USER = "NOTIFICATION_TO_USER";
	public static final String NOTIFICATION_FROM_USER = "NOTIFICATION_FROM_USER";
	public static final String NOTIFICATION_DIDTOKEN = "NOTIFICATION_DIDTOKEN";
	public static final String NOTIFICATION_BCNAME = "NOTIFICATION_BCNAME";
	public static final String SDKVERSION = "SDK1.0.7";
	/**
	 * LACHERBCNAME_NEW and LACHERBCNAME_READ share the xmpp.broadcast.huan prefix and differ only
	 * in their last segment.
	 */
	public static final String LACHERBCNAME_NEW = "xmpp.broadcast.huan.launcher_new";
	public static final String LACHERBCNAME_READ = "xmpp.broadcast.huan.launcher_read";

	/**
	 * LAUNCHERFLAG and DEVICEACTIONqhd are static but not final, so any code can reassign them at
	 * runtime.
	 */
	public static String LAUNCHERFLAG = "tv.huan.launcher";
	public static String DEVICEACTIONqhd = "com.skyworth_hightong.deviceinfo";
	

	// keys used in settings
	public static final String SETTINGS_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
	public static final String SETTINGS_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
	public static final String SETTINGS_TOAST_ENABLED = "SETTINGS_TOAST_ENABLED";
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

	/**
	 * These are key names, not values. ServiceManager keeps static fields with the same names that
	 * hold the actual host and port.
	 */
	public static final String XMPP_HOST = "XMPP_HOST";
	public static final String XMPP_PORT = "XMPP_PORT";
	public static final String XMPP_USERNAME = "XMPP_USERNAME";
	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
	public static final String API_KEY = "API_KEY";
	public static final String VERSION = "VERSION";

	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	/**
	 * Name of the preference file that holds DEVICE_ID and EMULATOR_DEVICE_ID.
	 */
	public static final String SHARED_PREFERENCE_NAME = "devicesInfo";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	/**
	 * Device descriptors start as "unknown" or empty and keep those defaults until some code
	 * overwrites them, since they are not final.
	 */
	public static String devmodel = "unknown";
	public static String devicemod = "unknown";
	public static String devchip = "unknown";
	public static String address = "";
	public static String sysver = "";

	/**
	 * Channel-change actions for DTV and IPTV. DTVChannelAction is a shorter, separate action
	 * string.
	 */
	public static final String DTV_CHANGECHANNEL_ACTION = "com.syvovio.tvos.dtv.for3rd.SmartEPG";
	public static final String IPTV_CHANGECHANNEL_ACTION = "com.syvovio.qls.live.changechalle_EPG";
	public static final String DTVChannelAction = "action.stb.change.channel";
	public static String CHARTNAME = "chartname";

}
