/*
 * Replacement for the analytics SDK's log (the SDK is not served).
 */
package com.cocos.analytics.c;

import android.util.Log;

public final class b {
    static final String TAG = "CAAgent";

    public static void a(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }

    public static void c(String message) {
        Log.d(TAG, message);
    }
}
