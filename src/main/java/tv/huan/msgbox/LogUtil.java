/*
 * Builds log tags by prefixing a class's simple name, so ReconnectionThread yields
 * "Androidpn_ReconnectionThread".
 */
package tv.huan.msgbox;

public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
