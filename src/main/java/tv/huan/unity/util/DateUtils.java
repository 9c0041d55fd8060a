package tv.huan.unity.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类，时间字符串统一为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String HH_MM = "HH:mm";

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static String getNowTime() {
        return format(DATE_TIME).format(new Date());
    }

    public static String getCurDateTime() {
        return format(DATE_TIME).format(new Date());
    }

    public static String getNowDateTime() {
        return format(DATE_TIME).format(new Date());
    }

    public static long getNowDateTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * 解析失败返回 0
     */
    public static long getTimeInMillis(String time) {
        try {
            return format(DATE_TIME).parse(time).getTime();
        } catch (Exception e) {
            Log.e("DateUtils", "getTimeInMillis error:" + time);
            return 0;
        }
    }

    /**
     * 两个时间相差的毫秒数（first - second），first 早于 second 时为负数
     */
    public static long getDiff(String first, String second) {
        return getTimeInMillis(first) - getTimeInMillis(second);
    }

    /**
     * 今天返回"今天"，明天返回"明天"，否则返回星期几
     */
    public static String IsTodayOrTomorrow(String time) throws ParseException {
        Date date = format(DATE).parse(time);
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "今天";
        }
        today.add(Calendar.DAY_OF_MONTH, 1);
        if (isSameDay(day, today)) {
            return "明天";
        }
        return WEEKS[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 HH:mm
     */
    public static String getTimeFormatString(String time) throws ParseException {
        return format(HH_MM).format(format(DATE_HH_MM).parse(time));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 yyyy-MM-dd
     */
    public static String getDateFormat(String time) throws ParseException {
        return format(DATE).format(format(DATE).parse(time));
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 yyyy-MM-dd HH:mm
     */
    public static String getDateFormatString(String time) throws ParseException {
        return format(DATE_HH_MM).format(format(DATE_HH_MM).parse(time));
    }

    public static String getWeekByDateStr(String time) throws ParseException {
        Calendar day = Calendar.getInstance();
        day.setTime(format(DATE).parse(time));
        return WEEKS[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getPresentHHmmString() {
        return format(HH_MM).format(new Date());
    }
}
