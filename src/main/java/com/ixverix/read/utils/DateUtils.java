/*
 * Formats and compares times in the device's default time zone, building a new SimpleDateFormat on
 * each call. Day differences go through dayOf, which pins each date to noon, and daysBetween,
 * which rounds the millisecond gap to whole days. parseDate turns a millisecond string into a
 * relative label up to 30 days and then falls back to formatDate.
 */
package com.ixverix.read.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Days are "yyyyMMdd" (getToday, getBeforeDay) or "yyyy-MM-dd ..." (longToDate).
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Noon keeps both ends far from a day boundary, so a 23- or 25-hour day across a
        // daylight-saving change still rounds to one day.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int daysBetween(Date from, Date to) {
        // Two noons 48 hours apart give 2.0, and a 47-hour gap across a clock change also rounds
        // to 2. The result is negative when to is earlier than from.
        return Math.round((dayOf(to).getTimeInMillis() - dayOf(from).getTimeInMillis()) / (float) DAY);
    }

    public static String getToday() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /** Days from the yyyyMMdd day to the day n days before today: 0 when they are the same day. */
    public static int getBeforeDay(String day, int n) {
        try {
            Calendar target = Calendar.getInstance();
            target.add(Calendar.DAY_OF_MONTH, -n);
            return daysBetween(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(day), target.getTime());
        } catch (ParseException e) {
            // -1 marks an unparsable day, apart from 0 for the same day.
            return -1;
        }
    }

    public static String longToDate(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** Whole days from one longToDate string to another. */
    public static int getGapCount(String start, String end) {
        try {
            // Only the yyyy-MM-dd prefix is read, because parse stops before trailing text such as
            // the time part of a longToDate string.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            return daysBetween(f.parse(start), f.parse(end));
        } catch (ParseException e) {
            // Unparsable input gives 0, the same as equal days.
            return 0;
        }
    }

    /** A millisecond time as text, shown relative to now ("3天前"). */
    public static String parseDate(String millis) {
        long time;
        try {
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return "";
        }
        // A time in the future gives a negative gap, which lands in the first branch.
        long gap = System.currentTimeMillis() - time;
        if (gap < MINUTE) {
            return "刚刚";
        } else if (gap < HOUR) {
            return gap / MINUTE + "分钟前";
        } else if (gap < DAY) {
            return gap / HOUR + "小时前";
        } else if (gap < 30 * DAY) {
            // Integer division truncates: 47 hours ago gives 1天前.
            return gap / DAY + "天前";
        }
        return formatDate(time);
    }
}
