/*
 * Pins the text formats the order screens rely on: parking durations from two millisecond strings,
 * dates from server seconds or milliseconds, and prepaid minutes as days, hours and minutes. It
 * also covers money with two decimals and plate numbers with and without the middle dot. The
 * default time zone is switched to Asia/Shanghai before each test and put back after, since the
 * date texts depend on it.
 */
package com.telvator.yixingqd.orders;

import static org.junit.Assert.assertEquals;

import com.telvator.yixingqd.util.DateFormatter;
import com.telvator.yixingqd.util.FormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The date, duration and money texts of the order, reservation and invoice screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormattingTest {

    /**
     * Holds the JVM's default zone so restoreTime can undo the change for later test classes.
     */
    private TimeZone saved;

    @Before
    public void chinaTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTime() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void parkingDurationLeavesOutLeadingZeroUnitsOnly() {
        // 3725000 ms is 3725 s: 3600 s make 1 hour, 120 s make 2 minutes, and 5 s remain.
        assertEquals("1小时2分5秒", DateFormatter.formatDuration("0", "3725000"));
        assertEquals("1天1小时1分1秒", DateFormatter.formatDuration("0", "90061000"));
        // 86405 s is one day and 5 s; units after the first non-zero one are kept even when they
        // are zero.
        assertEquals("1天0小时0分5秒", DateFormatter.formatDuration("0", "86405000"));
        // The duration is end minus start: 181000 - 1000 = 180000 ms, which is 3 minutes.
        assertEquals("3分0秒", DateFormatter.formatDuration("1000", "181000"));
        assertEquals("0秒", DateFormatter.formatDuration("5000", "5000"));
        assertEquals("0秒", DateFormatter.formatDuration("9000", "1000"));   // end before start
    }

    @Test(expected = NumberFormatException.class)
    public void durationOfATextThatIsNoNumberThrows() {
        DateFormatter.formatDuration("", "1000");
    }

    @Test
    public void serverSecondsBecomeDatesInDeviceTime() {
        // The same instant, given as seconds in a string (spaces trimmed) or as milliseconds in a
        // long, gives the same day.
        assertEquals("2023-11-15", DateFormatter.formatDate("1700000000"));
        assertEquals("2023-11-15", DateFormatter.formatDate(" 1700000000 "));
        assertEquals("2023-11-15", DateFormatter.formatDate(1700000000000L));
        assertEquals("2023-11-15 06:13", DateFormatter.formatTimestamp("1700000000"));
    }

    @Test
    public void prepaidMinutesCountDaysOfTwentyFourHours() {
        assertEquals("", FormatUtil.formatMinutes(""));
        assertEquals("45分钟", FormatUtil.formatMinutes("45"));
        assertEquals("1小时", FormatUtil.formatMinutes("60"));
        assertEquals("1小时30分钟", FormatUtil.formatMinutes("90"));
        assertEquals("12小时", FormatUtil.formatMinutes("720"));
        assertEquals("12小时30分钟", FormatUtil.formatMinutes("750"));
        assertEquals("13小时", FormatUtil.formatMinutes("780"));
        // 1515 minutes is 1440 + 75: one day, one hour and fifteen minutes. As 60 and 720 show, a
        // zero minute part is left out.
        assertEquals("1天1小时15分钟", FormatUtil.formatMinutes("1515"));
    }

    @Test
    public void amountsHaveTwoDecimalsAndNoGrouping() {
        assertEquals("0.00", FormatUtil.formatTwoDecimals(0));
        assertEquals("12.50", FormatUtil.formatTwoDecimals(12.5));
        // No grouping separators, and the value is shown to two places.
        assertEquals("1234567.89", FormatUtil.formatTwoDecimals(1234567.891));
        assertEquals("-3.00", FormatUtil.formatTwoDecimals(-3));
    }

    @Test
    public void platesGetAndLoseTheMiddleDotAfterTheRegion() {
        // The dot goes after the first two characters, the region and the letter.
        assertEquals("鲁B·3K7Q9", FormatUtil.addMiddleDot("鲁B3K7Q9"));
        assertEquals("", FormatUtil.addMiddleDot(""));
        assertEquals("", FormatUtil.addMiddleDot(null));
        assertEquals("", FormatUtil.addMiddleDot("鲁"));                  // too short: no plate
        assertEquals("鲁B3K7Q9", FormatUtil.removeMiddleDot("鲁B·3K7Q9"));
        assertEquals("鲁B3K7Q9", FormatUtil.removeMiddleDot("鲁B3K7Q9"));
    }
}
