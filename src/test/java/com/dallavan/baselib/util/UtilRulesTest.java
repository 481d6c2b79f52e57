/*
 * Checks the date, ID-card and digest helpers on the plain JVM. Before each test the default time
 * zone is set to Asia/Shanghai, and it is restored afterwards. The expected strings come from
 * SimpleDateFormat and Calendar, which use that default zone. Because the zone has no summer time,
 * today's start minus one hour is always 23:00 of the day before. The friendlyTime cases are built
 * from the real clock.
 */
package com.dallavan.baselib.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The date, id-card and digest rules the screens and the request signing rest on (plain JVM). */
public class UtilRulesTest {

    /**
     * Millisecond lengths used to place timestamps relative to now and to the start of today.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeZone zone;

    @Before
    public void setUp() {
        // The JVM-wide default is saved so tearDown can put it back for tests that run later.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the hospital's zone; no summer time
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    @Test
    public void dateUtils() {
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of today in the test zone, the boundary between relative times and
        // "yesterday".
        long todayStart = day.getTimeInMillis();

        assertEquals("刚刚", DateUtils.friendlyTime(now - 30 * 1000L));
        assertEquals("30分钟前", DateUtils.friendlyTime(now - 30 * MINUTE - 500));
        long twoHoursAgo = now - 2 * HOUR - 1000;
        // Run before about 02:00, two hours ago falls on the day before, so the expected text is
        // chosen at run time.
        assertEquals(twoHoursAgo >= todayStart ? "2小时前" : "昨天 " + format("HH:mm", twoHoursAgo),
                DateUtils.friendlyTime(twoHoursAgo));
        assertEquals("昨天 23:00", DateUtils.friendlyTime(todayStart - HOUR));
        // This is 47 hours before today's start, which lands at 01:00 two days back, so it counts
        // as two days ago.
        assertEquals("2天前", DateUtils.friendlyTime(todayStart - 2 * DAY + HOUR));
        assertEquals(format("yyyy-MM-dd", todayStart - 7 * DAY + HOUR), DateUtils.friendlyTime(todayStart - 7 * DAY + HOUR));
        // A time one hour in the future gets the full date and minutes rather than relative
        // wording.
        assertEquals(format("yyyy-MM-dd HH:mm", now + HOUR), DateUtils.friendlyTime(now + HOUR));

        assertEquals("08:30", DateUtils.convertDatePattern("2020-05-06 08:30:00", "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        // Text that does not match the source pattern comes back unchanged.
        assertEquals("明天", DateUtils.convertDatePattern("明天", "yyyy-MM-dd HH:mm:ss", "HH:mm"));

        String pattern = "yyyy-MM-dd HH:mm:ss";
        assertEquals("2021-12-31 23:59:59",
                DateUtils.formatDate(DateUtils.parseDateWithPattern(pattern, "2021-12-31 23:59:59"), pattern));
        assertEquals("2020-02-29", DateUtils.formatTimestamp(DateUtils.dateFormat, DateUtils.parseToMillis("2020-02-29")));
        assertEquals("2020-02-29", DateUtils.getYesterday("2020-03-01"));
        assertEquals("2021-01-01", DateUtils.getTomorrow("2020-12-31"));
        // A date without its time part fails the full pattern and gives null; an unparsable day
        // gives 0 millis below.
        assertNull(DateUtils.parseDateWithPattern(pattern, "2021-12-31"));
        assertEquals(0, DateUtils.parseToMillis("not a day"));
    }

    @Test
    public void idCardUtils() {
        // A lowercase x is accepted as the check character; the uppercase form is used below.
        assertTrue(IdCardUtils.isValid("11010519491231002x"));
        assertFalse(IdCardUtils.isValid("440304199003074511"));   // wrong check digit
        assertFalse(IdCardUtils.isValid("320106190002291234"));   // 1900 had no 29 Feb
        assertFalse(IdCardUtils.isValid("110105209901010020"));   // born in the future
        assertFalse(IdCardUtils.isValid("110105491231002"));      // old 15-digit number
        assertFalse(IdCardUtils.isValid(null));

        assertEquals("1949-12-31", IdCardUtils.getBirthday("11010519491231002X"));
        // Sex follows the parity of the seventeenth digit: 2 is even, which gives female, and 1 is
        // odd, which gives male below.
        assertEquals("女", IdCardUtils.getSex("11010519491231002X"));
        assertEquals("男", IdCardUtils.getSex("440304199003074510"));
    }

    @Test
    public void encryptUtil() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", EncryptUtil.encrypt("123456"));
        // The expected digest starts with 00, so each byte must be written as two hex digits.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", EncryptUtil.encrypt("363"));   // leading zero bytes kept
    }
}
