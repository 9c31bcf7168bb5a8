/*
 * Every level forwards to the android.util.Log method of the same name after String.valueOf, so a
 * null message is logged as the text "null".
 */
package com.torvono.earlylearningacademy.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. large() splits long texts into chunks that logcat keeps whole.
 */
public class Logger {
	private static final int CHUNK_SIZE = 4000;

	public static void d(String tag, String message) { Log.d(tag, String.valueOf(message)); }
	public static void d(String tag, String message, Throwable t) { Log.d(tag, String.valueOf(message), t); }
	public static void e(String tag, String message) { Log.e(tag, String.valueOf(message)); }
	public static void e(String tag, String message, Throwable t) { Log.e(tag, String.valueOf(message), t); }
	public static void i(String tag, String message) { Log.i(tag, String.valueOf(message)); }
	public static void i(String tag, String message, Throwable t) { Log.i(tag, String.valueOf(message), t); }
	public static void v(String tag, String message) { Log.v(tag, String.valueOf(message)); }
	public static void v(String tag, String message, Throwable t) { Log.v(tag, String.valueOf(message), t); }

	public static void large(String tag, String label, String text) {
		String s = String.valueOf(text);
		// E.g. 9000 characters log as [1] 0–4000, [2] 4000–8000 and [3] 8000–9000; the i == 0 test
		// and the break make an empty text log exactly one empty chunk.
		for (int i = 0, part = 1; i < s.length() || i == 0; i += CHUNK_SIZE, part++) {
			Log.d(tag, label + " [" + part + "]: " + s.substring(i, Math.min(s.length(), i + CHUNK_SIZE)));
			if (s.isEmpty()) break;
		}
	}
}
