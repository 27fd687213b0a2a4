/*
 * Stand-in for the LINE SDK (sign-in service, not served here): only what LineUtils calls.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR
}
