/*
 * Wraps one private SharedPreferences file. A read returns the given default for a missing key,
 * and each put writes a single key with apply, so the value in memory changes at once while the
 * disk write happens later.
 */
package com.welsaro.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, opened by name.
 */
public class PrefHelper {

    private final SharedPreferences prefs;

    public PrefHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // Each put is its own edit, so two settings are never written together as one unit.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
