package com.teldetro.wwtpos.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return getCurrentTime(DEFAULT_PATTERN);
    }

    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Formats a time given in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long timeInMillis) {
        return new SimpleDateFormat(DEFAULT_PATTERN).format(new Date(timeInMillis));
    }

    /**
     * 当前时间，单位秒。
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns null when the text is null or does not match the pattern.
     */
    public static Date getDateFromStr(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 日期转时间戳，单位毫秒；0 when the text cannot be read.
     */
    public static long dateToStamp(String str, String pattern) {
        Date date = getDateFromStr(str, pattern);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 日期转时间戳，单位秒，as text; "" when the text is null or cannot be read.
     */
    public static String date2TimeStamp(String str, String pattern) {
        Date date = getDateFromStr(str, pattern);
        return date == null ? "" : String.valueOf(date.getTime() / 1000);
    }

    /**
     * 两个日期相差的整天数。
     */
    public static long countDays(Date d1, Date d2) {
        return Math.abs(d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000L);
    }
}
