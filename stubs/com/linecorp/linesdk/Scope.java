/*
 * Stand-in for the LINE SDK (sign-in service, not served here): only what LineUtils calls.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    Scope(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
