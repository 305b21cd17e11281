package com.renrivik.util.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * ISO 8601 date-times as XMPP stamps and the API carry them, through Jackson's ISO8601Utils.
 */
public class ISO8601Utils {

    private ISO8601Utils() {}

    /**
     * In UTC without milliseconds, for example "2015-02-09T15:35:49Z".
     */
    public static String format(Date date) {
        return com.fasterxml.jackson.databind.util.ISO8601Utils.format(date);
    }

    /**
     * Needs a four-digit year and a time zone ("2015-02-09T15:35:49.035559+01:00"). Throws
     * IllegalArgumentException for anything else.
     */
    public static Date parse(String date) {
        try {
            return com.fasterxml.jackson.databind.util.ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
