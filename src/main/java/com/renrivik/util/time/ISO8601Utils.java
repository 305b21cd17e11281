package com.renrivik.util.time;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.util.Date;

/**
 * ISO 8601 date-times as XMPP stamps carry them. Both directions are in UTC unless the text names
 * its own offset.
 */
public class ISO8601Utils {

    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC();
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private ISO8601Utils() {}

    /**
     * For example "2015-02-09T15:35:49Z"; milliseconds are left out.
     */
    public static String format(Date date) {
        return PRINTER.print(date.getTime());
    }

    /**
     * Accepts a fraction of a second and an offset ("2015-02-09T15:35:49.035559+01:00"). Throws
     * IllegalArgumentException for text that is not ISO 8601.
     */
    public static Date parse(String date) {
        return PARSER.parseDateTime(date).toDate();
    }
}
