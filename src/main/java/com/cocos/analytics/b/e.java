/*
 * Does the same steps as b, but runs once on the scheduler thread each time an event is added, so
 * buffered events flush soon after arriving instead of waiting for the 30-second cycle.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

final class e implements Runnable {
    private a logManager;
    e(a logManager) {
        this.logManager = logManager;
    }

    public final void run() {
        com.cocos.analytics.c.b.c("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!f.b()) {
                f.a();
            }

            if (!f.b()) {
                com.cocos.analytics.c.b.b("checkAndUploadLog, database is not open!");
                return;
            }

            logManager.flush();

            if (f.c() != 0) {
                // make sure last upload has been done
                if (logManager.uploadFuture == null
                        || logManager.uploadFuture.isDone()) {
                    // e and b both run on the single scheduler thread, so this check-then-assign
                    // on uploadFuture never interleaves between them.
                    logManager.uploadFuture = logManager.uploadExecutor.submit(new d(logManager));
                }
            }
        }
    }
}
