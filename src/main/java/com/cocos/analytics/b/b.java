/*
 * Runs every 30 seconds on the manager's scheduler. Once CAAgent is initialised and f.b() holds,
 * retrying after one f.a() call, it flushes the buffer into records and, if f.c() is nonzero,
 * submits a d to uploadExecutor.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

final class b implements Runnable {
    private a logManager;

    b(a logManager) {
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
                    // A new d is submitted only when no earlier one is pending, since uploadFuture
                    // is shared with e.
                    logManager.uploadFuture = logManager.uploadExecutor.submit(new d(logManager));
                }
            }
        }
    }
}
