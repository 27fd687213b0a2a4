package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

/**
 * Runs every 60 s but only enqueues a heartbeat while heartbeatEnabled is true and a Context is
 * available.
 */
final class c implements Runnable {
    private a logManager;

    c(a logManager) {
        this.logManager = logManager;
    }

    public final void run() {
        if(logManager.heartbeatEnabled) {
            com.cocos.analytics.c.b.c("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();

            if (context != null) {
                logManager.a(new com.cocos.analytics.a.e(context));
            }
        }
    }
}
