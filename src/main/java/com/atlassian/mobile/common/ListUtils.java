/*
 * Helpers for joining strings with a separator and splitting a comma-separated string. Both join
 * overloads reject a null separator or null collection through StateUtils.
 */
package com.atlassian.mobile.common;

import java.util.Arrays;

public class ListUtils {

    public static String join(String separator, String... strings) {
        StateUtils.checkNotNull(separator, strings);
        return join(separator, Arrays.asList(strings));
    }

    public static String join(String separator, Iterable<String> strings) {
        StateUtils.checkNotNull(separator, strings);

        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            // Each item is followed by the separator, and the trailing one is trimmed below. For
            // example, ["a","b"] with ", " becomes "a, b, " and then "a, b".
            builder.append(string).append(separator);
        }

        if (builder.length() > 0) {
            for (int i = 0; i < separator.length(); i++) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        // An empty result gives null, not an empty string.
        return builder.length() > 0 ? builder.toString() : null;
    }
    
    public static Iterable<String> toIterable(String anotherString) {
        // Splits on commas, dropping the whitespace around them. A null or empty input gives null.
        return anotherString == null || anotherString.isEmpty() ? null : Arrays.asList(anotherString.split("\\s*,\\s*"));
    }

    private ListUtils() {}

}
