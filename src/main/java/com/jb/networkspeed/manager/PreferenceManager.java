package com.jb.networkspeed.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in SharedPreferences; each put is applied at once.
 */
public class PreferenceManager {

    /** The file of the app's settings, shared with {@code SettingsStore}. */
    protected static final String SETTINGS_FILE = "networkspeed_settings";

    private static PreferenceManager instance;

    /** The application the values belong to; a new application (a new process) gets a new store. */
    protected final Context appContext;
    private final SharedPreferences preferences;

    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferenceManager(context, SETTINGS_FILE);
        }
        return instance;
    }

    protected PreferenceManager(Context context, String fileName) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
