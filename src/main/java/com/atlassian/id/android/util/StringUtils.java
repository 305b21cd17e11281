/*
 * Turns a null string into the empty string and returns any other string unchanged.
 */
package com.atlassian.id.android.util;

public class StringUtils {
    private StringUtils() {
    }

    public static String nullToEmpty(String string) {
        if (string == null) {
            return "";
        }
        return string;
    }
}
