/*
 * Checks DateUtils: getMonthDays takes a year and month as strings and answers a day count or
 * null, and formatDuration turns a count of minutes into days, hours and minutes, leaving out the
 * units that are zero.
 */
package com.ralbelio.www.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilsTest {

    @Test
    public void monthDaysFollowTheLeapRule() {
        assertEquals("29", DateUtils.getMonthDays("2000", "2"));
        // 1900 divides by 100 but not by 400, so its February has 28 days.
        assertEquals("28", DateUtils.getMonthDays("1900", "2"));
        assertEquals("29", DateUtils.getMonthDays("2024", "2"));
        assertEquals("30", DateUtils.getMonthDays("2023", "11"));
        assertEquals("31", DateUtils.getMonthDays("2023", "12"));
        // the picker strips the leading zero first
        assertNull(DateUtils.getMonthDays("2023", "03"));
    }

    @Test
    public void durationsLeaveOutZeroUnits() {
        assertEquals("0分钟", DateUtils.formatDuration(0));
        assertEquals("59分钟", DateUtils.formatDuration(59));
        // 1500 minutes are 25 hours, which is 1 day, 1 hour and 0 minutes, so the minutes are left
        // out.
        assertEquals("1天1小时", DateUtils.formatDuration(1500));
        assertEquals("2小时5分钟", DateUtils.formatDuration(125));
        assertEquals("07", DateUtils.twoDigitFormat.format(7));
    }
}
