/*
 * Provides a per-installation random UUID kept in private SharedPreferences, whose file name and
 * key come from string resources. The stored value is read once at construction. getUuidString
 * creates and saves a UUID the first time one is needed, and getUuid parses that same string.
 */
package com.atlassian.fileviewerlibrary.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.atlassian.fileviewerlibrary.R;

import java.util.UUID;

public class Preferences {
    private Context mContext;
    private String mUuid;

    public Preferences(Context context) {
        mContext = context;
        mUuid = getStoredUuid();
    }

    public String getUuidString() {
        if (mUuid == null) {
            // apply writes asynchronously, and later calls on this instance return the in-memory
            // mUuid.
            mUuid = UUID.randomUUID().toString();
            putStoredUuid(mUuid);
        }
        return mUuid;
    }

    public UUID getUuid() {
        return UUID.fromString(getUuidString());
    }

    private SharedPreferences sharedPreferences() {
        return mContext.getSharedPreferences(getResourceString(R.string.prefs_id), Context.MODE_PRIVATE);
    }

    private String getResourceString(int stringId) {
        return mContext.getResources().getString(stringId);
    }

    private String getStoredUuid() {
        return sharedPreferences().getString(getResourceString(R.string.prefs_uuid), null);
    }

    private void putStoredUuid(String uuid) {
        sharedPreferences().edit().putString(getResourceString(R.string.prefs_uuid), uuid).apply();
    }
}
