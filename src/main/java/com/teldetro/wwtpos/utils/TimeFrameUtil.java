/*
 * Builds two-item lists of start and end times covering today, yesterday or the current month, in
 * the device's time zone. Each public method sets up Calendar days and passes them to getRange,
 * which keeps only the date part and fixes the times to 00:00:00 and 23:59:59.
 */
package com.teldetro.wwtpos.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Time ranges as [start, end], each "yyyy-MM-dd HH:mm:ss".
 */
public class TimeFrameUtil {

    public static List<String> getTodayRange() {
        return getDayRange(Calendar.getInstance());
    }

    public static List<String> getYesterdayRange() {
        Calendar calendar = Calendar.getInstance();
        // add rolls back across month and year ends, so on 1 March the result is the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getDayRange(calendar);
    }

    public static List<String> getCurrentMonthRange() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = Calendar.getInstance();
        // getActualMaximum gives the month's real length, for example 28 or 29 for February.
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getRange(start, end);
    }

    private static List<String> getDayRange(Calendar day) {
        return getRange(day, day);
    }

    private static List<String> getRange(Calendar start, Calendar end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<String> range = new ArrayList<>();
        range.add(format.format(start.getTime()) + " 00:00:00");
        range.add(format.format(end.getTime()) + " 23:59:59");
        return range;
    }
}
