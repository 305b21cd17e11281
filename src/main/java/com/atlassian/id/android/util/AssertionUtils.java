package com.atlassian.id.android.util;

public class AssertionUtils {
    private AssertionUtils() {
    }

    /**
     * <p>
     *     Ensures the truth of an expression involving one or more parameters to the calling method.
     * </p>
     *
     * @param reference A reference expression
     * @param errorMessage the exception message to use if the check fails
     *
     * @return the value of <code>reference</code> if it's not null or an empty string
     */
    public static <T> T checkArgument(T reference, Object errorMessage) {
        // Only a String can be empty here; any other non-null type always passes.
        if (reference == null || (reference instanceof String && ((String) reference).isEmpty())) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * <p>
     *     Ensures that a reference is not null.
     * </p>
     *
     * @param reference A reference expression
     * @param errorMessage the exception message to use if the check fails
     *
     * @return the value of <code>reference</code> if it's not null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // Throws IllegalStateException, unlike checkArgument, which throws
            // IllegalArgumentException for the same null case.
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * <p>
     *     Ensures that a string isn't empty.
     * </p>
     *
     * @param string the string to validate
     * @param errorMessage the exception message to use if the check fails
     *
     * @return the current value of <code>string</code> if it's not empty
     */
    public static String checkNotEmpty(String string, String errorMessage) {
        // Null is treated the same as empty, so callers get one error for both a missing and an
        // empty string.
        if (string == null || string.isEmpty()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
        return string;
    }
}
