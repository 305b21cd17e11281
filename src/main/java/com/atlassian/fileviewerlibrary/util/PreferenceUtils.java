/*
 * Reads and writes strings in one SharedPreferences file that all callers share.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.atlassian.android.core.logging.Sawyer;

public class PreferenceUtils {
    private static final String PREFERENCES_KEY = "com.atlassian.mediaviewer.sharedpref";
    private static final String TAG = PreferenceUtils.class.getSimpleName();

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static String getString(Context context, String key) {
        Sawyer.d(TAG, "Get string from shared preferences");
        // Absent keys yield null.
        return getSharedPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        Sawyer.d(TAG, "Put string to shared preferences");
        // commit writes synchronously on the calling thread, and its success result is dropped; a
        // null value removes the key.
        getSharedPreferencesEditor(context).putString(key, value).commit();
    }

}
