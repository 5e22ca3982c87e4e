package com.melnotia.maimai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and countdowns as text. A countdown (a span of milliseconds) is formatted in GMT, the
 * zone that every zone constant here but DISPLAY_PATTERN names, so that "HH:mm:ss" shows the
 * span itself.
 */
public final class DateUtils {

    public static final TimeZone UTC = TimeZone.getTimeZone("GMT");
    public static final TimeZone GMT_ZONE = UTC;
    public static final TimeZone TIME_ZONE = UTC;
    public static final TimeZone TIME_ZONE_GMT = UTC;
    public static final TimeZone DEFAULT_TIME_ZONE = UTC;
    public static final TimeZone DEFAULT_ZONE = UTC;
    public static final TimeZone ZeroZone = UTC;
    public static final TimeZone FORMAT_ZONE = UTC;
    public static final TimeZone FORMAT_SECONDS = UTC;
    public static final TimeZone LOCALE = UTC;
    public static final TimeZone timeZone = UTC;

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = DEFAULT_FORMAT;
    public static final String FORMAT_DATE_TIME = DEFAULT_FORMAT;
    public static final String formatPattern = DEFAULT_FORMAT;
    public static final String DATE_PATTERN = DEFAULT_FORMAT;
    public static final String FORMAT_TIME = "MM/dd HH:mm";
    public static final String DATE_TIME_PATTERN = DEFAULT_FORMAT;
    /** A point in time is shown in the device's zone. */
    public static final TimeZone DISPLAY_PATTERN = TimeZone.getDefault();

    private DateUtils() {
    }

    /** The time in the device's zone. */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    public static String format(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, String pattern, TimeZone zone) {
        return format(millis, pattern, zone);
    }

    public static String formatToString(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** A span of seconds as "m:ss", or "h:mm:ss" from an hour up. */
    public static String format(int seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(date);
    }

    public static String formatTime(Date date) {
        return format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DEFAULT_FORMAT, Locale.ENGLISH).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    public static String formatRequestDate(Date date) {
        return formatDate(date);
    }

    /** A "yyyyMMdd" birthday (a bare year comes padded with "0000": its first of January), or now when the text is no such date. */
    public static Date parse(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(text.length() == 8 && text.endsWith("0000") ? text.substring(0, 4) + "0101" : text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
