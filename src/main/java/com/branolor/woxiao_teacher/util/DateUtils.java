package com.branolor.woxiao_teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. Besides the app's own "yyyy-MM-dd HH:mm:ss", a date may come from a packet's 17-byte
 * date slot, which holds WIRE_PATTERN ("yyyyMMdd HH:mm:ss"); parsing accepts either.
 */
public class DateUtils {
    public static final String WIRE_PATTERN = "yyyyMMdd HH:mm:ss";
    private static final String APP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 当前时间, formatted */
    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static Date getNowDate() {
        return new Date();
    }

    /** The date in the text (in pattern, or else in the app's or the wire form); null if none. */
    public static Date getStringToDate(String dateStr, String pattern) {
        if (dateStr == null) {
            return null;
        }
        String s = dateStr.trim();
        Date d = parse(s, pattern);
        if (d == null) {
            d = parse(s, APP_PATTERN);
        }
        if (d == null) {
            d = parse(s, WIRE_PATTERN);
        }
        return d;
    }

    /** The date in the text (the app's or the wire form) written in pattern. */
    public static String getDateToString(String dateStr, String pattern) {
        Date d = getStringToDate(dateStr, APP_PATTERN);
        if (d == null) {
            return dateStr;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    /** Epoch milliseconds written in pattern. */
    public static String getDateTimeToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** 相隔天数: whole days from one date to the other. */
    public static int hasDays(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
    }

    private static Date parse(String s, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
