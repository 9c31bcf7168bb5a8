/*
 * Each getter passes its default straight to SharedPreferences. Each setter opens its own editor
 * and applies at once, which updates memory immediately and writes the file in the background.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file; the one-argument form uses the app's main file.
 */
public class SharedPref {
	/**
	 * AppDriver writes its qa_sandbox key to this same file name, so the two must stay equal.
	 */
	public static final String DEFAULT_FILE = "com.torvono.earlylearningacademy.preferences";

	private final SharedPreferences prefs;

	public SharedPref(Context context) {
		this(context, DEFAULT_FILE);
	}

	public SharedPref(Context context, String file) {
		prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public String getStringPref(String key, String defValue) { return prefs.getString(key, defValue); }
	public long getLongPref(String key, long defValue) { return prefs.getLong(key, defValue); }
	public boolean getBooleanPref(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

	public void setPref(String key, String value) { prefs.edit().putString(key, value).apply(); }
	public void setPref(String key, long value) { prefs.edit().putLong(key, value).apply(); }
	public void setPref(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

	/**
	 * Clears only this instance's file.
	 */
	public void clearAllPreferences() { prefs.edit().clear().apply(); }
}
