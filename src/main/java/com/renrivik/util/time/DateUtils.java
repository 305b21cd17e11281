/*
 * Static date and time formatting helpers built on Android's DateFormat and DateUtils plus
 * Joda-Time. They cover locale-aware pattern lookup, cookie expiry strings in a fixed GMT form,
 * full dates, durations rounded down to one unit, and timestamps that show only the time for today
 * and add a short date otherwise.
 */
package com.renrivik.util.time;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    /**
     * Always prints in UTC with a literal GMT suffix. Day and month names are always printed in
     * English, whatever the default locale.
     */
    private static DateTimeFormatter cookieDateTimeFormatter = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US);

    /**
     * Uses the default locale's best pattern on API 18 and up, where getBestDateTimePattern
     * exists. Older devices, or a null result, fall back to backupPattern.
     */
    public static String getBestDateTimePattern(String targetPattern, String backupPattern){
        String pattern = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? DateFormat.getBestDateTimePattern(Locale.getDefault(), targetPattern) : backupPattern;
        return pattern != null ? pattern : backupPattern;
    }

    /**
     * The long is read by DateTime as epoch milliseconds.
     */
    public static String cookieExpirationFormat(long expirationDate) {return cookieExpirationFormat(new DateTime(expirationDate));}
    public static String cookieExpirationFormat(DateTime expirationDate) {
        return cookieDateTimeFormatter.print(expirationDate);
    }

    /**
     * Shows weekday, date and year in the context's locale, with no time of day.
     */
    public static String formatFullDate(Context context, long timestamp) {
        return android.text.format.DateUtils.formatDateTime(context, timestamp, android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Picks the largest whole unit and truncates. For example, 3700 gives "1 hour", 7200 gives "2
     * hours" and 90 gives "1 minute". Values below 60, including 0 and negatives, stay in seconds,
     * as in "0 seconds" or "-5 seconds".
     */
    public static String formatDuration(int duration) {
        return duration >= 3600    ? duration / 3600 + " hour" + (duration / 3600 == 1 ? "" : "s") :
                (duration >= 60    ? duration / 60 + " minute" + (duration / 60 == 1 ? "" : "s") :
                        (duration + " second" + (duration == 1 ? "" : "s")));
    }


    public static String formatTime(Context context, long time) {
        String result;

        // A time of 0 is treated as unset and shows the current time of day instead.
        if (time == 0) {
            result = android.text.format.DateUtils.formatDateTime(
                    context,
                    System.currentTimeMillis(),
                    android.text.format.DateUtils.FORMAT_SHOW_TIME);
        } else if (android.text.format.DateUtils.isToday(time)) {
            result = android.text.format.DateUtils.formatDateTime(
                    context,
                    time,
                    android.text.format.DateUtils.FORMAT_SHOW_TIME);
        } else {
            String timeStr = android.text.format.DateUtils.formatDateTime(
                    context,
                    time,
                    android.text.format.DateUtils.FORMAT_SHOW_TIME);

            // Times from other days put an abbreviated month and day in front of the time, with no
            // year, even for earlier years.
            String dateStr = android.text.format.DateUtils.formatDateTime(
                    context,
                    time,
                    android.text.format.DateUtils.FORMAT_SHOW_DATE |
                            android.text.format.DateUtils.FORMAT_NO_YEAR |
                            android.text.format.DateUtils.FORMAT_ABBREV_MONTH);

            result = String.format("%s %s", dateStr, timeStr);
        }
        return result;
    }
}
