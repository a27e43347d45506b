/*
 * Small calendar and duration formatting helpers that return plain strings. None of them keep
 * state; they only read the current clock and the default time zone and locale.
 */
package com.ralbelio.www.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * class DateUtils.
 */

public class DateUtils {

    /**
     * Pads to at least two digits: 5 formats as "05", while 123 stays "123".
     */
    public static java.text.DecimalFormat twoDigitFormat = new java.text.DecimalFormat("#00");

    /**
     * Shifts today's date by days in the default time zone, so -1 gives yesterday, and formats it
     * as yyyy-MM-dd.
     */
    public static String getDateAfterDays(int days) {
        java.util.Date currentDate = new java.util.Date();
        //获取calendar
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(currentDate);
        //把日期往后增加days天,整数  往后推,负数往前移动
        calendar.add(Calendar.DATE, days);
        //这个时间就是日期往后推days天的结果
        java.util.Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 获取某年某月的天数
     *
     * @param year  年
     * @param month 月
     * @return 最大天数
     */
    public static String getMonthDays(String year, String month) {
        String days = null;
        // month must be written without a leading zero; "02" or any unknown value matches no case
        // and returns null.
        switch (month) {
            case "4":
            case "6":
            case "9":
            case "11":
                days = "30";
                break;
            case "2":
                int theYear = Integer.valueOf(year);
                // Gregorian leap rule: 2024 and 2000 give "29", and 1900 gives "28". A non-numeric
                // year throws NumberFormatException.
                if (((theYear % 4 == 0) && !(theYear % 100 == 0))
                        || (theYear % 400 == 0)) {
                    days = "29";
                } else {
                    days = "28";
                }
                break;
            case "1":
            case "3":
            case "5":
            case "7":
            case "8":
            case "10":
            case "12":
                days = "31";
                break;
        }
        return days;
    }

    /**
     * The input is a count of minutes. Zero or less gives the zero-minute text, and up to 59 gives
     * minutes only. Otherwise days, hours and minutes are each shown only when non-zero.
     */
    public static String formatDuration(int durationInt) {

        String duration = "0分钟";
        if (durationInt <= 0) {
            return duration;
        }
        StringBuilder sb = new StringBuilder();
        if (durationInt <= 59) { //小于一小时的只显示分钟
            return sb.append(durationInt).append("分钟").toString();
        }

        // Example with 1500: days = 1, the remainder is 60, so hours = 1 and minutes = 0, and the
        // result is "1天1小时".
        int days = durationInt / (60 * 24);
        int minutes = durationInt - 24 * 60 * days;
        int hours = minutes / 60;
        if (hours > 0)
            minutes = minutes - 60 * hours;

        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        return sb.toString();
    }
}
