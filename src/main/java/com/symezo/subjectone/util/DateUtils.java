package com.symezo.subjectone.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Formats a millisecond time with the given pattern, e.g. "yyyy-MM-dd". */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Post/comment time: "刚刚", "N分钟前", "N小时前", else "MM-dd HH:mm". */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff >= 0 && diff < MINUTE) return "刚刚";
        if (diff >= 0 && diff < HOUR) return diff / MINUTE + "分钟前";
        if (diff >= 0 && diff < 24 * HOUR) return diff / HOUR + "小时前";
        return formatDate(time, "MM-dd HH:mm");
    }
}
