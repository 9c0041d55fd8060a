/*
 * Reads device identifiers from the network stack. getMac returns a colon-separated MAC from named
 * interfaces, falling back to the Wi-Fi service. getIP returns the first non-loopback IPv4
 * address. isNetworkAvailable reports whether an active network is connected. The MAC and IP
 * lookups log their errors and fall back to an empty string.
 */
package tv.huan.msgbox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfo {

	/**
	 * 设备 MAC：先取有线网卡 eth0，再取无线网卡 wlan0，都没有时取 WifiManager 给出的地址。
	 */
	public static String getMac(Context context) {
		String[] names = { "eth0", "wlan0" };
		for (String name : names) {
			try {
				NetworkInterface ni = NetworkInterface.getByName(name);
				// A missing interface, or one with no hardware address, moves the loop on to the
				// next name.
				byte[] mac = ni == null ? null : ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						if (sb.length() > 0) {
							sb.append(':');
						}
						// Masking with 0xff stops negative bytes from sign-extending, so byte -1
						// prints as ff and six bytes give a form like 00:1a:2b:3c:4d:5e.
						sb.append(String.format("%02x", b & 0xff));
					}
					return sb.toString();
				}
			} catch (Exception e) {
				Log.e("DeviceInfo", "get mac of " + name + " error " + e);
			}
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null && wifi.getConnectionInfo() != null) {
			return wifi.getConnectionInfo().getMacAddress();
		}
		return "";
	}

	/**
	 * 第一个非回环的 IPv4 地址。
	 */
	public static String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni
						.getInetAddresses())) {
					// A four-byte address is IPv4; IPv6 addresses have 16 bytes and are skipped.
					if (!address.isLoopbackAddress()
							&& address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e("DeviceInfo", "get ip error " + e);
		}
		return "";
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

}
