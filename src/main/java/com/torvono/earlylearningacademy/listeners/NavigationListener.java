/*
 * Callback contract notified with a URL string to navigate to.
 */
package com.torvono.earlylearningacademy.listeners;

public interface NavigationListener {

    void onNavigateTo(String urlString);
}
