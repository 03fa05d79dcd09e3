package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as text, day keys, and the monthly traffic period (which starts on a chosen day
 * of the month; a start day past a month's end falls on its last day).
 */
public class DateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /** The time of day, "HH:mm". */
    public static String format(long time) {
        return format(time, "HH:mm");
    }

    /** The current time in the given pattern. */
    public static String format(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    public static String format(long time, String pattern) {
        return format(time, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String format(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    public static String formatDate(Date date) {
        return format(date.getTime(), "yyyy-MM-dd");
    }

    public static String formatMonth(Date date) {
        return format(date.getTime(), "MM/dd");
    }

    /** "day month" with one space, e.g. "16 Dec". */
    public static String formatDayMonth(Date date) {
        return format(date.getTime(), "dd MMM").replace(".", "");
    }

    /** Days since the epoch in local time. */
    public static long getDayIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (date.getTime() + offset) / ONE_DAY;
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    /** The day key of the traffic tables: yyyyMMdd as a number, e.g. 20161216. */
    public static long toDateValue(Date date) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
    }

    public static boolean isSameDay(long time1, long time2) {
        return getDayIndex(new Date(time1)) == getDayIndex(new Date(time2));
    }

    /** The last millisecond of the date's day. */
    public static long getEndMillis(Date date) {
        Calendar calendar = startOfDay(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** {start, end} of the traffic period holding the date: its first and last millisecond. */
    public static long[] getRangeMillis(int startDay, Date date) {
        Calendar start = periodStart(startDay, date);
        Calendar next = (Calendar) start.clone();
        next.add(Calendar.MONTH, 1);
        setDay(next, startDay);
        return new long[]{start.getTimeInMillis(), next.getTimeInMillis() - 1};
    }

    /** Days left in the traffic period holding the date, the date's own day included. */
    public static int getPeriodDays(int startDay, Date date) {
        long end = getRangeMillis(startDay, date)[1];
        long today = startOfDay(date).getTimeInMillis();
        return (int) Math.round((end + 1 - today) / (double) ONE_DAY);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar periodStart(int startDay, Date date) {
        Calendar day = startOfDay(date);
        Calendar start = (Calendar) day.clone();
        setDay(start, startDay);
        if (start.after(day)) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, -1);
            setDay(start, startDay);
        }
        return start;
    }

    private static void setDay(Calendar calendar, int day) {
        calendar.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
    }
}
