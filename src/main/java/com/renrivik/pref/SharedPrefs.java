/*
 * Base holder for one SharedPreferences instance that subclasses expose as typed preference
 * handles. Each protected factory method wraps that instance, together with a key and a default,
 * in a new IntPref, StringPref, StringSetPref, BooleanPref, FloatPref or LongPref. Every handle
 * created from one holder therefore reads and writes the same store.
 */
package com.renrivik.pref;

import android.content.SharedPreferences;

import java.util.Set;

public abstract class SharedPrefs {

    private final SharedPreferences sharedPreferences;

    public SharedPrefs(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public final SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Removes every key in the store, not only those a subclass declares; apply() writes to disk
     * asynchronously.
     */
    public final void clear() {
        sharedPreferences.edit().clear().apply();
    }

    protected IntPref intField(String tag, int defaultValue) {
        return new IntPref(sharedPreferences, tag, defaultValue);
    }

    protected StringPref stringField(String tag, String defaultValue) {
        return new StringPref(sharedPreferences, tag, defaultValue);
    }

    protected StringSetPref stringSetField(String tag, Set<String> defaultValue) {
        return new StringSetPref(sharedPreferences, tag, defaultValue);
    }

    protected BooleanPref booleanField(String tag, boolean defaultValue) {
        return new BooleanPref(sharedPreferences, tag, defaultValue);
    }

    protected FloatPref floatField(String tag, float defaultValue) {
        return new FloatPref(sharedPreferences, tag, defaultValue);
    }

    protected LongPref longField(String tag, long defaultValue) {
        return new LongPref(sharedPreferences, tag, defaultValue);
    }

}
