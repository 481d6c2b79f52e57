/*
 * Formats and parses dates with SimpleDateFormat in the device's default time zone, and builds
 * relative Chinese time labels, ages and neighbouring day strings. Every pattern call goes through
 * format, which makes a fresh formatter, so no formatter instance is ever shared. Parse failures
 * become null (or 0 in parseToMillis) instead of exceptions. The day helpers chain parseDate into
 * addDays or startOfDay, which truncates a moment to local midnight with Calendar.
 */
package com.dallavan.baselib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化/解析.
 */
public class DateUtils {

    /**
     * Day pattern used for birthdays and day strings.
     */
    public static final String dateFormat = "yyyy-MM-dd";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static SimpleDateFormat format(String pattern) {
        // A new instance per call because SimpleDateFormat keeps mutable state while it works;
        // Locale.CHINA sets names and symbols, while the time zone stays the JVM default.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * Re-formats a date text, e.g. ("2020-05-06 08:30:00", "yyyy-MM-dd HH:mm:ss", "HH:mm") gives
     * "08:30". Text that does not parse is returned as it is.
     */
    public static String convertDatePattern(String date, String fromPattern, String toPattern) {
        Date parsed = parseDateWithPattern(fromPattern, date);
        return parsed == null ? date : format(toPattern).format(parsed);
    }

    public static String formatTimestamp(String pattern, long millis) {
        return format(pattern).format(new Date(millis));
    }

    public static String formatDate(Date date, String pattern) {
        return format(pattern).format(date);
    }

    /**
     * Null when the text is null or does not parse.
     */
    public static Date parseDateWithPattern(String pattern, String date) {
        if (date == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so out-of-range fields roll over: "2020-02-30" with
            // yyyy-MM-dd gives 1 March 2020 rather than null.
            return format(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a text starting with a day ("yyyy-MM-dd", any time after it is ignored); null when
     * it does not parse.
     */
    public static Date parseDate(String date) {
        return parseDateWithPattern(dateFormat, date);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd" day at 00:00; 0 when it does not parse.
     */
    public static long parseToMillis(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * Relative text for a past moment: 刚刚, N分钟前, N小时前 (today), 昨天 HH:mm, N天前 (up to a
     * week), else the day.
     */
    public static String friendlyTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        // A moment later than now gets the full date and minute instead of a relative label.
        if (diff < 0) {
            return formatTimestamp("yyyy-MM-dd HH:mm", millis);
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division floors, so 59 minutes 59 seconds gives "59分钟前".
            return diff / MINUTE + "分钟前";
        }
        long todayStart = startOfDay(now);
        // From one hour up to today's midnight: at 10:00, a moment at 07:30 has a diff of 2.5
        // hours and gives "2小时前".
        if (millis >= todayStart) {
            return diff / HOUR + "小时前";
        }
        // Once an hour has passed, a moment between yesterday's midnight and today's, e.g. 23:10
        // yesterday seen at 00:30, gives "昨天 23:10".
        if (millis >= todayStart - DAY) {
            return "昨天 " + formatTimestamp("HH:mm", millis);
        }
        // Counts calendar days between the two midnights, not 24-hour spans: 22:00 three days
        // back, seen at 08:00, gives 3 although only 58 hours passed.
        int days = (int) ((todayStart - startOfDay(millis)) / DAY);
        if (days < 7) {
            return days + "天前";
        }
        return formatTimestamp(dateFormat, millis);
    }

    /**
     * Whole years from the birth moment to today.
     */
    public static int getAge(long birthMillis) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar now = Calendar.getInstance();
        // Year difference first, then one less while this year's birthday is still ahead: born 15
        // June 2000, on 14 June 2020 this gives 20 - 1 = 19.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birth moment in the future would give a negative count; it is clamped to 0.
        return Math.max(age, 0);
    }

    /**
     * The day before the given moment, as "yyyy-MM-dd".
     */
    public static String getYesterday(Date date) {
        return addDays(date, -1);
    }

    /**
     * The day before a "yyyy-MM-dd" day.
     */
    public static String getYesterday(String day) {
        return addDays(parseDate(day), -1);
    }

    /**
     * The day after a "yyyy-MM-dd" day.
     */
    public static String getTomorrow(String day) {
        return addDays(parseDate(day), 1);
    }

    private static String addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.setTime throws NullPointerException for null, which is what the String
        // overloads pass on when the day text does not parse.
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH carries over month and year boundaries: "2020-03-01" minus one
        // day gives "2020-02-29".
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTime(), dateFormat);
    }

    /**
     * Whether day a ("yyyy-MM-dd") lies before day b.
     */
    public static boolean isBeforeDate(String a, String b) {
        // Both texts must parse; two midnights are compared, so equal days give false.
        return parseDate(a).before(parseDate(b));
    }

    public static boolean isSameDay(Date a, Date b) {
        // Compares local midnights, so 00:01 and 23:59 of the same local date match.
        return startOfDay(a.getTime()) == startOfDay(b.getTime());
    }

    /**
     * Whether the "yyyy-MM-dd" day is today or a later day.
     */
    public static boolean isTodayOrLater(String day) {
        // Today's own day string counts, since its midnight equals today's start.
        return parseDate(day).getTime() >= startOfDay(System.currentTimeMillis());
    }

    /**
     * Zeroes the time fields in the default time zone, giving the local midnight of that moment's
     * date.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
