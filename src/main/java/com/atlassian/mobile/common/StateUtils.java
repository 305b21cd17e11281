package com.atlassian.mobile.common;

/**
 * Throws IllegalStateException if the varargs array itself or any element in it is null. Called
 * with no arguments, it returns normally.
 */
public class StateUtils {

    private static final String NULL_ERROR = "Null value not allowed";

    public static void checkNotNull(Object... objects) {
        // A single null argument can arrive as a null array, hence this separate check.
        if (objects == null) {
            throw new IllegalStateException(NULL_ERROR);
        }

        for (Object object : objects) {
            if (object == null) {
                throw new IllegalStateException(NULL_ERROR);
            }
        }
    }

    private StateUtils() {}

}
