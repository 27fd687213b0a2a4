/*
 * Replacement for the analytics SDK's heartbeat event (the SDK is not served).
 */
package com.cocos.analytics.a;

import android.content.Context;

public class e extends c {

    public e(Context context) {
        super("heartbeat");
    }
}
