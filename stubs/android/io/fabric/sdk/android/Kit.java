/*
 * Stand-in for Fabric's Kit base class (io.fabric.sdk.android), which is not served by any
 * package registry.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
