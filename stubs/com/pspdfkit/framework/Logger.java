/*
 * Stand-in for the PDF renderer SDK (not served): the SDK's logger; writes to the Android log.
 */
package com.pspdfkit.framework;

import android.util.Log;

public class Logger {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
