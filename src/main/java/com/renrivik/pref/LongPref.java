/*
 * Reads and writes one long key, giving defaultValue until a value is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public final class LongPref extends AbstractPref {

    private final long defaultValue;

    public LongPref(SharedPreferences sharedPreferences, String key, long defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    /**
     * The default is never written back, so isSet stays false until set is called.
     */
    public long get() {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void set(long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
