/*
 * Callback contract for receiving an exception raised by an operation.
 */
package com.torvono.earlylearningacademy.listeners;

public interface ErrorListener {

    void onError(Exception error);
}
