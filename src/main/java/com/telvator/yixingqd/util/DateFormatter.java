package com.telvator.yixingqd.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the order, card and coupon screens, in the device time zone. The server sends
 * Unix seconds as strings; the String overloads take those. A text that is not a number throws
 * NumberFormatException.
 */
public class DateFormatter {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    /**
     * Seconds to "yyyy-MM-dd", e.g. "1700000000" gives "2023-11-15" in China time (UTC+8).
     */
    public static String formatDate(String seconds) {
        return formatDate(Long.parseLong(seconds.trim()) * 1000L);
    }

    /**
     * Milliseconds to "yyyy-MM-dd".
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat(DATE, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Seconds to "yyyy-MM-dd HH:mm".
     */
    public static String formatTimestamp(String seconds) {
        return formatTimestamp(Long.parseLong(seconds.trim()));
    }

    /**
     * Seconds to "yyyy-MM-dd HH:mm".
     */
    public static String formatTimestamp(long seconds) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /**
     * The calendar's time as "yyyy-MM-dd HH:mm:ss", for logs.
     */
    public static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * The time between two millisecond values as days, hours, minutes and seconds, leading zero
     * units left out: 3725000 ms gives "1小时2分5秒", 90061000 ms "1天1小时1分1秒", 0 "0秒".
     * An end before the start counts as 0.
     */
    public static String formatDuration(String startMillis, String endMillis) {
        long seconds = (Long.parseLong(endMillis) - Long.parseLong(startMillis)) / 1000;
        if (seconds < 0) {
            seconds = 0;
        }
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (sb.length() > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (sb.length() > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        sb.append(seconds % 60).append("秒");
        return sb.toString();
    }
}
