/*
 * Thin wrappers around Android DateUtils that turn epoch milliseconds into display strings using
 * the device's locale and time zone settings.
 */
package com.renrivik.util;

import android.content.Context;
import android.text.format.DateUtils;

public class AndroidDateFormatter {

    public AndroidDateFormatter() {
    }

    public String formatWithTime(Context context, long epochTimeMillis) {
        return DateUtils.formatDateTime(context, epochTimeMillis, DateUtils.FORMAT_SHOW_TIME);
    }

    public String formatWithDateAndTime(Context context, long epochTimeMillis) {
        // Date and time are formatted separately and joined date first with one space, giving an
        // abbreviated month and day without the year, then the time.
        final String time = DateUtils.formatDateTime(context, epochTimeMillis, DateUtils.FORMAT_SHOW_TIME);
        final String date = DateUtils.formatDateTime(context, epochTimeMillis, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
        return String.format("%s %s", date, time);
    }

    /**
     * True when the instant falls on the device's current calendar day.
     */
    public boolean isToday(long epochTimeMillis) {
        return DateUtils.isToday(epochTimeMillis);
    }

    public String formatWithLongDate(Context context, long epochTimeMillis) {
        return DateUtils.formatDateTime(context, epochTimeMillis, (DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
    }
}
