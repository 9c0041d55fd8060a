/*
 * Formats dates with a new SimpleDateFormat on every call, so no non-thread-safe formatter is
 * shared; output uses the device time zone and a 24-hour clock.
 */
package tv.huan.msgbox.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** 当天日期，如 2024-01-31 */
	public static String getNowDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date());
	}

	/** 日期时间，如 2024-01-31 08:05:09 */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(date);
	}

}
