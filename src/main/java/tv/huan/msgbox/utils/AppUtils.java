/*
 * Builds broadcast actions by prefixing the host package name, so each embedding app gets its own
 * actions; package com.example yields com.example.msgbox.NOTIFICATION_MSG.
 */
package tv.huan.msgbox.utils;

import android.content.Context;

/**
 * 每个集成 SDK 的应用都以自己的包名区分内部广播。
 */
public class AppUtils {

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}

	/** 收到推送通知后转发给 NotificationReceiver 的广播 */
	public static String getNotificationMsgAction(Context context) {
		return getPkgName(context) + ".msgbox.NOTIFICATION_MSG";
	}

	/** 登录后上报设备信息的广播 */
	public static String getUploadAction(Context context) {
		return getPkgName(context) + ".msgbox.UPLOAD_DEVICE_INFO";
	}

}
