/*
 * Date and time helpers: formatting dates with SimpleDateFormat, turning millisecond counts into
 * "mm:ss" or "HH:mm:ss" text, and converting ISO 8601 durations such as PT17M51S into that same
 * text. A duration goes through formatTimeWithISO8601, which matches ISO8601_DURATION_PATTERN,
 * then parseScaledLong, multiplyExact and addExact to get the total seconds with overflow checks,
 * then formatTime. The weekday helpers read day names from an app string array through
 * AppContextHolder and pick one by Calendar.DAY_OF_WEEK. The SECONDS_PER_* fields are public and
 * not final, so the duration math relies on them keeping their values.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import core.AppContextHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间工具类
 */
@SuppressLint("WrongConstant")
public class DateUtil {

    /**
     * 日期格式：年-月-日
     */
    public static final String FORMAT_YEAR = "yyyy-MM-dd";

    /**
     * 日期格式：年-月-日 小时：分钟：秒
     */
    public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期格式：月-日
     */
    public static final String FORMAT_MONTH = "MM-dd";
    public static int SECONDS_PER_MINUTE = 60;
    public static int SECONDS_PER_HOUR = 60 * 60;
    public static int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Groups: 1 sign, 2 days, 3 the whole T section, 4 hours, 5 minutes, 6 whole seconds, 7
     * fraction; years, months and weeks are not accepted.
     */
    public static final Pattern ISO8601_DURATION_PATTERN;
    public static long multiplyExact(long m1, long m2) {
        long result = m1 * m2;
        // If neither absolute value reaches 2^31, the product fits in a long and the division
        // check is skipped; Math.abs(Long.MIN_VALUE) stays negative, so that value always gets
        // checked.
        if (((Math.abs(m1) | Math.abs(m2)) >>> 31) != 0) {
          // Some bits greater than 2^31 that might cause overflow
          // Check the result using the divide operator
          // and check for the special case of Long.MIN_VALUE * -1
          if (((m2 != 0) && (result/m2 != m1))
               || ((m1 == Long.MIN_VALUE) && (m2 == -1))) {
            throw new ArithmeticException("long overflow");
          }
        }
        return result;
  }
    // Parses a decimal number and multiplies it by the scale; null counts as 0
    public static long parseScaledLong(String str,int scale) {
        if(str==null){
            return 0L;
        }
        try {
            // A bad number is rethrown as ArithmeticException, so callers handle one exception
            // type; for example "17" with scale 60 gives 1020.
            return multiplyExact(Long.parseLong(str),scale);
        }catch (NumberFormatException|ArithmeticException e){
            throw new ArithmeticException();
        }
    }
    public static long addExact(long x, long y) {
        long r = x + y;
        // Overflow iff both arguments have the opposite sign of the result
        if (((x ^ r) & (y ^ r)) < 0) {
          throw new ArithmeticException("long overflow");
        }
        return r;
      }
    static {
        ISO8601_DURATION_PATTERN =
                Pattern.compile(
                        "([-+]?)P(?:([-+]?[0-9]+)D)?"
                                + "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?",
                        Pattern.CASE_INSENSITIVE);
    }


    /**
     * 任意格式的日期
     */
    public static String format(Date date, String format) {
        // A new formatter is built on each call, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * ms转换成格式化的时间表达
     */
    public static String formatTime(Long time) {
        if (time==null){
            return "";
        }
        // Leftover milliseconds are dropped; 1071000 ms becomes 1071 s, so hour 0, minute 17,
        // second 51.
        time = time / 1000;
        long hour = time / SECONDS_PER_HOUR;
        long minute = (time - hour * SECONDS_PER_HOUR)/ SECONDS_PER_MINUTE;
        long second = time - hour * SECONDS_PER_HOUR - minute * SECONDS_PER_MINUTE;
        // Under one hour the hour part is left out, so 1071 s gives "17:51"; hours are not wrapped
        // at 24, so 90000 s gives "25:00:00".
        if (hour == 0) {
            return (minute == 0 ? "00" : (minute >= 10 ? minute : ("0" + minute)))
                    + ":" + (second == 0 ? "00" : (second >= 10 ? second : ("0" + second)));
        }
        return (hour == 0 ? "00" : (hour >= 10 ? hour : ("0" + hour)))
                + ":" + (minute == 0 ? "00" : (minute >= 10 ? minute : ("0" + minute)))
                + ":" + (second == 0 ? "00" : (second >= 10 ? second : ("0" + second)));
    }

    /**
     * 将iso8601时间格式转换为 xx:xx:xx形式
     *
     * @param iso8601Time iso8601时间格式[形如：PT17M51S]
     */
    public static String formatTimeWithISO8601(String iso8601Time) {
        try {
            if(TextUtils.isEmpty(iso8601Time)){
                return null;
            }
            Matcher matcher = ISO8601_DURATION_PATTERN.matcher(iso8601Time);
            long durationSeconds = 0;
            // A bare "PT" with no fields is rejected. The sign (group 1) and fraction (group 7)
            // are ignored, and input that does not match leaves the total at 0, which gives
            // "00:00" rather than null.
            if (matcher.matches() && !"T".equals(matcher.group(3))) {
                // Parse the days, hours, minutes and seconds.
                String daysString = matcher.group(2);
                String hoursString = matcher.group(4);
                String minutesString = matcher.group(5);
                String secondsString = matcher.group(6);
                if(daysString!=null||hoursString!=null||minutesString!=null||secondsString!=null){
                    // PT17M51S gives 0 + 0 + 17*60 + 51 = 1071 seconds.
                    durationSeconds = addExact(parseScaledLong(daysString, SECONDS_PER_DAY),
                            addExact(parseScaledLong(hoursString, SECONDS_PER_HOUR),
                            addExact(parseScaledLong(minutesString, SECONDS_PER_MINUTE), parseScaledLong(secondsString, 1))));
                }
            }
            return formatTime(durationSeconds * 1000);
        }catch (Exception e){
            // Overflow and bad numbers end here, so they return null, the same as empty input.
            return null;
        }
    }

    /**
     * 根据日期获取周几
     *
     * @return eg. 08-27 周二
     */
    public static String getCurrentDate(long timeMillis) {
        // Day names are indexed from 0 for Sunday (DAY_OF_WEEK 1) to 6 for Saturday, so the array
        // needs seven entries in that order.
        String[] mWeekDays = AppContextHolder.getInstance().context.getResources().getStringArray(R.array.date_week);
        // No Locale is given here, so the date part uses the default locale; format() takes the
        // long as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMillis));
        int mDay = calendar.get(Calendar.DAY_OF_WEEK);
        return format.format(timeMillis) + " " + mWeekDays[mDay - 1];
    }

    /**
     * 根据日期获取周几，日期部分按给定格式输出
     */
    public static String getCurrentDate(String format, long timeMillis) {
        String[] mWeekDays = AppContextHolder.getInstance().context.getResources().getStringArray(R.array.date_week);
        SimpleDateFormat mFormat = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeMillis));
        int mDay = calendar.get(Calendar.DAY_OF_WEEK);
        return mFormat.format(timeMillis) + " " + mWeekDays[mDay - 1];
    }

    /**
     * 是否是新的一天
     *
     * @param lastMillis 上次记录的ms值
     */
    public static boolean isANewday(long lastMillis) {
        // Zero means no time was ever recorded, so it counts as a new day.
        if (lastMillis == 0) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(lastMillis));
        Calendar calendarNew = Calendar.getInstance();
        calendarNew.setTime(new Date(System.currentTimeMillis()));
        int year = calendar.get(Calendar.YEAR);
        int newy = calendarNew.get(Calendar.YEAR);
        // Year and day of year are compared in the default time zone, so any change, including a
        // lastMillis in the future, returns true.
        if (newy == year) {
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            int newday = calendarNew.get(Calendar.DAY_OF_YEAR);
            if (newday - day != 0) return true;// day change
        } else {
            return true;
        }
        return false;
    }

    // True if the current time lies strictly between start and end (ms)
    public static boolean isCurrentTimeWithinPeriod(long start, long end) {
        try {
            Date now = new Date();
            Date startTime = new Date(start);
            Date endTime = new Date(end);
            // Both bounds are exclusive: a current time equal to start or end returns false.
            if (now.after(startTime) && now.before(endTime)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
