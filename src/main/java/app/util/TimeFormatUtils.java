/*
 * Turns second counts, Unix-second timestamps and millisecond times into display text, through
 * shared static SimpleDateFormat patterns and hand-written duration formatting.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {
    public final static SimpleDateFormat fullDateTimeFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
    public final static SimpleDateFormat minuteDateTimeFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
    public final static SimpleDateFormat hourMinuteFormat = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault());
    public final static SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
    public final static SimpleDateFormat dateTimeBreakFormat = new java.text.SimpleDateFormat("MM-dd\nHH:mm", java.util.Locale.getDefault());
    public static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * 在线状态格式化 (距今秒数)
     */
    public static String formatOnlineStatus(long onlineTime) {
        // onlineTime is seconds since the user was last online, and the bands use whole-number
        // division: 59 gives the just-now text, 3599 gives 59 minutes, 90000 gives 1 day, and
        // 700000 gives 1 week. Thirty days or more print the date of now minus that span.
        if (onlineTime < 60) {
            return "刚刚在线";
        } else if (onlineTime < 60 * 60) {
            return onlineTime / 60 + "分钟前在线";
        } else if (onlineTime < 60 * 60 * 24) {
            return onlineTime / 60 / 60 + "小时前在线";
        } else if (onlineTime < 60 * 60 * 24 * 7) {
            return onlineTime / 60 / 60 / 24 + "天前在线";
        } else if (onlineTime < 60 * 60 * 24 * 30) {
            return onlineTime / 60 / 60 / 24 / 7 + "周前在线";
        } else {
            // 秒转换为毫秒
            return dateFormat.format(new Date(System.currentTimeMillis() - onlineTime * 1000L)) + " 在线";
        }
    }

    /**
     * 按时分格式化 (unix时间戳)
     */
    public static String formatHourMinute(int unix) {
        // Multiplying by 1000L makes the product a long, so Unix seconds past about 2.1 million
        // don't overflow int when turned into milliseconds.
        return hourMinuteFormat.format(new Date(unix * 1000L));
    }

    /**
     * 按年月日时分格式化  (毫秒)
     */
    public static String formatMinuteDateTime(long time) {
        return minuteDateTimeFormat.format(new Date(time));
    }

    /**
     * 按年月日时分秒格式化  (毫秒)
     */
    public static String formatFullDateTime(long time) {
        return fullDateTimeFormat.format(new Date(time));
    }

    /**
     * 按月日时分格式化  (unix时间戳)
     */
    public static String formatShortDateTime(int unix) {
        return shortDateTimeFormat.format(new Date(unix * 1000L));
    }

    /**
     * 按月日\n时分格式化  (unix时间戳)
     */
    public static String formatDateTimeBreak(int unix) {
        return dateTimeBreakFormat.format(new Date(unix * 1000L));
    }

    /**
     * 按时分秒格式化 (秒)
     * @param second 秒
     */
    public static String formatDuration(int second) {
        // second is split into hours, minutes and the rest: 3725 gives 1, 2 and 5 and prints
        // 01:02:05, while 125 omits hours and prints 02:05.
        int h = second / 60 / 60;
        int m = second % 3600 / 60;
        int s = second - (h * 60 * 60) - (m * 60);
        StringBuilder sb = new StringBuilder();

        // 时
        if (h > 0) {
            // Hours print only when above 0, and values of 100 or more print in full without
            // padding.
            sb.append(h < 10 ? "0" + h : h);
            sb.append(":");
        }
        // 分
        sb.append(m < 10 ? "0" + m : m);
        sb.append(":");
        // 秒
        sb.append(s < 10 ? "0" + s : s);

        return sb.toString();
    }

}
