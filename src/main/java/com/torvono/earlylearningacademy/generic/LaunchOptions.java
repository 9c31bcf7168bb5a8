/*
 * Lets an implementer report its launch options as one int.
 */
package com.torvono.earlylearningacademy.generic;

public interface LaunchOptions {
	int getOptions();
}
