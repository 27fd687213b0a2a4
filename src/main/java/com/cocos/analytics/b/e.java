package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

/**
 * Runs after each queued event, doing the same flush and single-upload check as the periodic task.
 */
final class e implements Runnable {
    private a a_3;
    e(a logManager) {
        a_3 = logManager;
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

            a_3.d();

            if (f.c() != 0) {
                // make sure last upload has been done
                if (a_3.c == null
                        || a_3.c.isDone()) {
                    a_3.c = a_3.b_2.submit(new d(a_3));
                }
            }
        }
    }
}
