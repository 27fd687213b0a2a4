/*
 * Base for callbacks that deliver a single boolean outcome through the package-private onResult.
 */
package com.melteno.lib.sos;

public abstract class CheckPermissionCallback {
    abstract void onResult(boolean result);
}
