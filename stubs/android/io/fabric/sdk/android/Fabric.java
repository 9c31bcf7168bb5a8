/*
 * Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), which is not served by any
 * package registry. It only keeps the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] kits = new Kit[0];

    public static void with(Context context, Kit... given) {
        // Kits are stored but never started, unlike in Fabric.
        kits = given;
    }
}
