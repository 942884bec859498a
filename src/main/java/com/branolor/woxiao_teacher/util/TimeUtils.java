package com.branolor.woxiao_teacher.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间显示
 */
public class TimeUtils {

    /** "yyyy-MM-dd HH:mm:ss" text to a Date; null if it is not a date. */
    public static Date getString2Date(String dateStr) {
        return DateUtils.getStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * For a message: today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm", else
     * "yyyy-MM-dd HH:mm".
     */
    public static String getMessageTime(Date date) {
        if (date == null) {
            return "";
        }
        int days = daysBeforeToday(date);
        if (days == 0) {
            return format(date, "HH:mm");
        } else if (days == 1) {
            return "昨天 " + format(date, "HH:mm");
        } else if (sameYear(date)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * For a list row: "刚刚", "N分钟前", today "HH:mm", "昨天", this year "MM-dd", else
     * "yyyy-MM-dd".
     */
    public static String getTimestamp(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        int days = daysBeforeToday(date);
        if (days == 0 && diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        } else if (days == 0 && diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        } else if (days == 0) {
            return format(date, "HH:mm");
        } else if (days == 1) {
            return "昨天";
        } else if (sameYear(date)) {
            return format(date, "MM-dd");
        }
        return format(date, "yyyy-MM-dd");
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Calendar days from the date's day to today (0 = today, 1 = yesterday). */
    private static int daysBeforeToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        startOfDay(day);
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean sameYear(Date date) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(date);
        return c.get(Calendar.YEAR) == year;
    }
}
