/*
 * Declares the one back-key callback, which returns an int rather than a boolean.
 */
package com.torvono.earlylearningacademy.utils;

/**
 * A fragment that handles the back key itself. onBackPressed returns 0 when it consumed the key.
 */
public interface OnBackPressedListener {
	int onBackPressed();
}
