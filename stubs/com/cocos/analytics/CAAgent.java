/*
 * Replacement for the analytics SDK's agent (the SDK is not served): it holds the context and the
 * upload URL that the game's start hands it.
 */
package com.cocos.analytics;

import android.content.Context;

public class CAAgent {
    private static CAAgent instance = null;

    private final Context context;

    private CAAgent(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context, String uploadUrl) {
        instance = new CAAgent(context.getApplicationContext());
        com.cocos.analytics.b.d.setUploadUrl(uploadUrl);
    }

    public static boolean isInited() {
        return instance != null;
    }

    public static CAAgent sharedInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
