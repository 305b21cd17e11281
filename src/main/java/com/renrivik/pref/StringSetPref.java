/*
 * Reads and writes one string-set key, giving defaultValue until a set is stored.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

import java.util.Set;

public final class StringSetPref extends AbstractPref {

    private final Set<String> defaultValue;

    public StringSetPref(SharedPreferences sharedPreferences, String key, Set<String> defaultValue) {
        super(sharedPreferences, key);
        this.defaultValue = defaultValue;
    }

    /**
     * The returned set must not be modified; copy it and pass the changed copy to set.
     */
    public Set<String> get() {
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    public void set(Set<String> value) {
        sharedPreferences.edit().putStringSet(key, value).apply();
    }
}
