/*
 * Adds only a factory to UnityFragment, which fixes the scene to "Activity" and makes the URL its
 * LoadScene parameter.
 */
package com.torvono.earlylearningacademy.unity;

/**
 * Plays a Unity activity; the player gets the activity's URL with the scene.
 */
public class UnityActivityFragment extends UnityFragment {

    public static UnityActivityFragment newInstance(String url) {
        return withScene(new UnityActivityFragment(), "Activity", url);
    }
}
