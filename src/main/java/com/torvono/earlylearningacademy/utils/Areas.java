/*
 * An empty interface with no constants or methods to implement.
 */
package com.torvono.earlylearningacademy.utils;

public interface Areas {
}
