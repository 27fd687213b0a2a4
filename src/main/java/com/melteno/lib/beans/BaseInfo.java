/*
 * Declares the one contract every bean shares: return its own hand-built JSON text.
 */
package com.melteno.lib.beans;

public abstract class BaseInfo {
    public abstract String object2Jsonstr();
}
