/*
 * Reads and writes one int key, giving defaultValue until a value is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public final class IntPref extends AbstractPref {

    private final int defaultValue;

    public IntPref(SharedPreferences sharedPreferences, String key, int defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public int get() {
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * The write reaches disk later, but reads see it as soon as apply returns.
     */
    public void set(int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
