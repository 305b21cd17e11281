/*
 * Reads and writes one boolean key, giving defaultValue until a value is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public final class BooleanPref extends AbstractPref {

    private final boolean defaultValue;

    public BooleanPref(SharedPreferences sharedPreferences, String key, boolean defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a following get
     * already sees the value.
     */
    public void set(boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
