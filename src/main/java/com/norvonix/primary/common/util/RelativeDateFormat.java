/*
 * Turns a timestamp into a short Chinese relative-time phrase: a count followed by an "ago"
 * suffix, or a fixed word for yesterday. The String overload parses yyyy-MM-dd HH:mm:ss and passes
 * the Date to format(Date). format(Date) chooses a unit from the elapsed milliseconds and converts
 * with the chained private helpers.
 */
package com.norvonix.primary.common.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning about creating SimpleDateFormat without an explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class RelativeDateFormat
{
    private static final long   ONE_MINUTE    = 60000L;
    private static final long   ONE_HOUR      = 3600000L;
    private static final long   ONE_DAY       = 86400000L;
    private static final long   ONE_WEEK      = 604800000L;

    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO   = "小时前";
    private static final String ONE_DAY_AGO    = "天前";
    private static final String ONE_MONTH_AGO  = "月前";
    private static final String ONE_YEAR_AGO  = "年前";

    public static void main(String[] agrs) throws ParseException
    {
        SimpleDateFormat    dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d2 = dateformat1.parse("2013-11-11 18:35:35");
        System.out.println(format(d2));
    }

    /**
     * 把符合日期格式的字符串转换为相对时间描述，解析失败时原样返回
     */
    public static String format(String dateStr)
    {
        // Null or empty input yields an empty string; input that fails to parse comes back
        // unchanged.
        if (dateStr == null || dateStr.equals("")) {
            return "";
        }
        String time = dateStr;
        SimpleDateFormat    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(dateStr);
            time = format(date);
        } catch (ParseException e) {
            time = dateStr;
        }
        return time;
    }

    /**
     * 根据不同时间段，显示不同时间
     */
    public static String format(Date date)
    {
        // A future date gives a negative delta. It falls into the first branch and is clamped to 1
        // second.
        long delta = new Date().getTime() - date.getTime();
        String timeStr;
        if (delta < 1L * ONE_MINUTE)
        {
            long seconds = toSeconds(delta);
            timeStr = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        else if (delta < 45L * ONE_MINUTE) 
        {
            long minutes = toMinutes(delta);
            timeStr = (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        else if (delta < ONE_DAY) 
        {
            // For example, 50 minutes passes the 45-minute bound, toHours gives 0, and the clamp
            // shows 1 hour.
            long hours = toHours(delta);
            timeStr = (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        else if (delta < 48L * ONE_HOUR) 
        {
            timeStr = "昨天";
        }
        else if (delta < 30L * ONE_DAY) 
        {
            long days = toDays(delta);
            timeStr = (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        } 
        else if (delta < 48L * ONE_WEEK) 
        {
            // Months are 30-day blocks. From 336 days (48 weeks) the year branch takes over, where
            // 340 days gives 0 years, clamped to 1.
            long months = toMonths(delta);
            timeStr = (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } 
        else 
        {
            long years = toYears(delta);
            timeStr = (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
        return timeStr;
    }

    /**
     * Integer division truncates at every step, so partial units are dropped.
     */
    private static long toSeconds(long date)
    {
        return date / 1000L;
    }

    private static long toMinutes(long date) 
    {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date)
    {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) 
    {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date)
    {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) 
    {
        return toDays(date) / 365L;
    }
}
