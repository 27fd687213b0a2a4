package com.cocos.analytics.b;

import android.content.Context;

import com.cocos.analytics.CAAgent;

/**
 * Runs every 60 s but only enqueues a heartbeat while f_2 is true and a Context is available.
 */
final class c implements Runnable {
    private a a_3;

    c(a logManager) {
        a_3 = logManager;
    }

    public final void run() {
        if(a_3.f_2) {
            com.cocos.analytics.c.b.c("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();

            if (context != null) {
                a_3.a(new com.cocos.analytics.a.e(context));
            }
        }
    }
}
