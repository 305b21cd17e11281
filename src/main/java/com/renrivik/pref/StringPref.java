/*
 * Reads and writes one string key, giving defaultValue until a value is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

public final class StringPref extends AbstractPref {

    private final String defaultValue;

    public StringPref(SharedPreferences sharedPreferences, String key, String defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    public String get() {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so later reads give the default again and isSet turns false.
     */
    public void set(String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
