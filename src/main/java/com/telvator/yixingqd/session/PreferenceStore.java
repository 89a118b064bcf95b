/*
 * Thin wrapper over one SharedPreferences file. Each put opens an editor and commits with apply,
 * which updates memory at once and writes to disk in the background. Each get returns a fixed
 * default when the key is missing.
 */
package com.telvator.yixingqd.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;

    public PreferenceStore(Context context, String name, int mode) {
        this.prefs = context.getSharedPreferences(name, mode);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putDouble(String key, double value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Doubles are narrowed to float, so only float precision survives; read them back with
        // getFloat.
        editor.putFloat(key, (float) value);
        editor.apply();
    }

    public float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getJsonArrayString(String key) {
        // Defaults to the text of an empty JSON array, so callers can parse the result without
        // checking for a missing key.
        return prefs.getString(key, "[]");
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
