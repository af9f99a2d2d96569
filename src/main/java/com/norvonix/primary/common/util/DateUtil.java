/*
 * Turns yyyy-MM-dd date strings into whole-day spans, a text age of years and months, and a
 * Chinese weekday name. Spans are measured either against the current time or against a second
 * date string. Each method yields 0 or an empty string for null or empty input rather than
 * throwing.
 */
package com.norvonix.primary.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Day count from birthday to now: the millisecond difference is divided by 86,400,000 and
     * truncated, so a partial day is dropped; a parse failure leaves 0, and a future date still
     * counts positive through abs.
     */
    public static long getBornDayByBirthday(String birthday) {
        long Day = 0;
        if (birthday != null && !birthday.equals("")) {
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthdate;
                birthdate = myFormatter.parse(birthday);

                Date todaydate = new Date();
                Day = (todaydate.getTime() - birthdate.getTime()) / (60 * 60 * 1000 * 24);
            } catch (Exception e) {

            }
            Day = Math.abs(Day);
        }

        return Day;
    }

    /**
     * Same day count, but measured to recordDate instead of now; e.g. 2020-01-01 to 2020-03-01
     * gives 31 + 29 = 60.
     */
    public static long getBornDayByBirthdayAndDate(String birthday, String recordDate) {
        long Day = 0;
        if (birthday != null && !birthday.equals("") && recordDate != null && !recordDate.equals("")) {
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date birthdate = myFormatter.parse(birthday);
                Date todaydate = myFormatter.parse(recordDate);
                Day = (todaydate.getTime() - birthdate.getTime()) / (60 * 60 * 1000 * 24);
            } catch (Exception e) {

            }
            Day = Math.abs(Day);
        }


        return Day;
    }


    /**
     * Approximates age with 365-day years and 30-day months, dropping leftover days: 400 days
     * gives 1 year and 35 / 30 = 1 month, "1岁1个月". Empty input returns "", but an unparseable date
     * yields "0岁0个月" because the day count falls back to 0.
     */
    public static String getAgeByBirthday(String birthday) {
        String result = "";
        if (birthday != null && !birthday.equals("")) {
            long Days = getBornDayByBirthday(birthday);
            long Year = Days / 365;
            long Month = (Days - Year * 365) / 30;
            result = Year + "岁" + Month + "个月";
        }
        return result;
    }


    /**
     * Repeats the arithmetic inline against recordDate; unlike getAgeByBirthday, a parse failure
     * returns "" because result is only assigned inside the try.
     */
    public static String getAgeByBirthdayAndDate(String birthday, String recordDate) {
        String result = "";

        if (birthday != null && !birthday.equals("") && recordDate != null && !recordDate.equals("")) {
            SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
            long Day = 0;
            try {
                Date birthdate = myFormatter.parse(birthday);
                Date todaydate = myFormatter.parse(recordDate);
                Day = (todaydate.getTime() - birthdate.getTime()) / (60 * 60 * 1000 * 24);
                Day = Math.abs(Day);
                long Year = Day / 365;
                long Month = (Day - Year * 365) / 30;
                result = Year + "岁" + Month + "个月";
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static String getWeekDayString(Date dt) {
        int weekDay;
        String strWeek = "";
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(dt);
        // Calendar numbers Sunday as 1, so subtracting 1 maps Sunday to 0 and Saturday to 6.
        weekDay = calDate.get(Calendar.DAY_OF_WEEK) - 1;

        switch (weekDay) {
            case 0:
                strWeek = "星期日";
                break;
            case 1:
                strWeek = "星期一";
                break;
            case 2:
                strWeek = "星期二";
                break;
            case 3:
                strWeek = "星期三";
                break;
            case 4:
                strWeek = "星期四";
                break;
            case 5:
                strWeek = "星期五";
                break;
            case 6:
                strWeek = "星期六";
                break;
            default:
                strWeek = "星期一";
        }

        return strWeek;
    }
}
