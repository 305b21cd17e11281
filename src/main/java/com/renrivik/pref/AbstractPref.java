package com.renrivik.pref;

import android.content.SharedPreferences;

/**
 * One key in a preferences file. Its subclasses read and write the value with the default their
 * reads fall back to while the key is unset.
 */
public abstract class AbstractPref {

    protected final SharedPreferences sharedPreferences;
    protected final String key;

    public AbstractPref(SharedPreferences sharedPreferences, String key) {
        this.sharedPreferences = sharedPreferences;
        this.key = key;
    }

    /**
     * True once a value has been stored under the key, even one equal to the default.
     */
    public final boolean isSet() {
        return sharedPreferences.contains(key);
    }

    /**
     * Removes the stored value; later reads give the default again.
     */
    public final void delete() {
        sharedPreferences.edit().remove(key).apply();
    }
}
