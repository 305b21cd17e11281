/*
 * Stand-in for the PDF renderer SDK (not served): conversion between PDF date strings
 * (D:YYYYMMDDHHmmSSOHH'mm') and dates.
 */
package com.pspdfkit.framework.jni;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeDateUtilities {

    private static final Pattern PDF_DATE = Pattern.compile(
            "(?:D:)?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(?:([Zz+\\-])(?:(\\d{2})'?(?:(\\d{2})'?)?)?)?");

    /** The date of a PDF date string; null when it is not one. Missing parts take their lowest value, and no zone means UTC. */
    public static Date stringToPdfDate(String pdfDate) {
        Matcher m = PDF_DATE.matcher(pdfDate.trim());
        if (!m.lookingAt()) {
            return null;
        }
        int offsetMinutes = 0;
        if (m.group(7) != null && !m.group(7).equalsIgnoreCase("Z") && m.group(8) != null) {
            offsetMinutes = Integer.parseInt(m.group(8)) * 60 + (m.group(9) != null ? Integer.parseInt(m.group(9)) : 0);
            if (m.group(7).equals("-")) {
                offsetMinutes = -offsetMinutes;
            }
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), part(m.group(2), 1) - 1, part(m.group(3), 1),
                part(m.group(4), 0), part(m.group(5), 0), part(m.group(6), 0));
        calendar.add(Calendar.MINUTE, -offsetMinutes);
        return calendar.getTime();
    }

    /** The PDF date string of date, in UTC. */
    public static String pdfDateToString(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        return String.format(Locale.US, "D:%04d%02d%02d%02d%02d%02dZ", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    private static int part(String digits, int missing) {
        return digits == null ? missing : Integer.parseInt(digits);
    }
}
