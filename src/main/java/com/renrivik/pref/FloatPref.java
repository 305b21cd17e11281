/*
 * Reads and writes one float key, giving defaultValue until a value is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public final class FloatPref extends AbstractPref {

    private final float defaultValue;

    public FloatPref(SharedPreferences sharedPreferences, String key, float defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    /**
     * A key that holds another type makes getFloat throw a ClassCastException.
     */
    public float get() {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void set(float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }
}
