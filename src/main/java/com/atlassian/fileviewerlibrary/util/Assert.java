/*
 * Fails fast on null arguments: logs an error, then throws a NullPointerException whose message is
 * the supplied argument name.
 */
package com.atlassian.fileviewerlibrary.util;

import com.atlassian.android.core.logging.Sawyer;

public class Assert {
    private static final String TAG = Assert.class.getSimpleName();

    public static void notNull(Object val, String argumentName) {
        if (val == null) {
            Sawyer.e(TAG, "Object value is null");
            throw new NullPointerException(argumentName);
        }
    }
}
