/*
 * Produces random UUID strings. It also keeps one UUID in preferences under a fixed key, creating
 * it on the first request so that later calls return the same value.
 */
package com.atlassian.fileviewerlibrary.util;

import android.content.Context;

import com.atlassian.android.core.logging.Sawyer;

import java.util.UUID;

public class UUIDUtils {

    private static final String TAG = UUIDUtils.class.getSimpleName();
    private static final String KEY_STORED_UUID = "com.atlassian.mediaviewer.stored_uuid";


    /**
     * Create a random UUID
     */
    public static String getRandomUuid() {
        Sawyer.d(TAG, "Generating random UUID");
        return UUID.randomUUID().toString();
    }

    /**
     * Get the stored UUID, Or create if there is none stored.
     */
    public static String getStoredUuid(Context context) {
        Sawyer.d(TAG, "Getting stored UUID");
        String uuid = PreferenceUtils.getString(context, KEY_STORED_UUID);

        // A null read means nothing is stored yet. The new value is saved before it is returned,
        // so the next call reads it back instead of generating a new one.
        if (uuid == null) {
            uuid = getRandomUuid();
            PreferenceUtils.putString(context, KEY_STORED_UUID, uuid);
        }
        return uuid;
    }

}
