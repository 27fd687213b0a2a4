/*
 * Stand-in for the LINE SDK (sign-in service, not served here): only what LineUtils calls.
 */
package com.linecorp.linesdk;

public class LineApiResponse<T> {
    private final T responseData;

    public LineApiResponse(T responseData) {
        this.responseData = responseData;
    }

    /** A response without data is a failed one. */
    public boolean isSuccess() {
        return responseData != null;
    }

    public T getResponseData() {
        return responseData;
    }
}
