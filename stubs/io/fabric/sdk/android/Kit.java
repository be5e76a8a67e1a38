// Stand-in for Fabric's Kit (not served here): a component that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's abstract Kit methods.
 */
public abstract class Kit {
}
