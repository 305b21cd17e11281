package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which is not served: a crash-reporting service is not rebuilt here.
 * It keeps the user identifier and keys it is given and writes what it is asked to report to the Android log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new HashMap<>();
    private static String userIdentifier;

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "user " + userIdentifier + " " + keys, throwable);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
