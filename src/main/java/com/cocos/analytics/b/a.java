package com.cocos.analytics.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Buffers events in memory, then moves them into the store via f on a single scheduled thread;
 * uploads run one at a time on a separate executor.
 */
public final class a {
    private static final Object bufferLock = new Object();
    private ScheduledExecutorService scheduler = null;
    ExecutorService uploadExecutor = null;
    Future uploadFuture = null;

    private JSONArray buffer = new JSONArray();

    public a() {
        // The scheduler is single-threaded, so the 30 s upload check, the 60 s heartbeat and the
        // per-event tasks queued by a(event) never overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // schedule interval 30 seconds
        scheduler.scheduleWithFixedDelay(new b(this), 30, 30, TimeUnit.SECONDS);
        // heartbeat interval 60 seconds
        scheduler.scheduleWithFixedDelay(new c(this), 60, 60, TimeUnit.SECONDS);

        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized on this instance so concurrent flushes write records one at a time; records are
     * dropped, not retried, when f reports the store is not open.
     */
    private synchronized void addRecordToDataBase(String event_type, String content) {
        if (!f.b()) {
            com.cocos.analytics.c.b.b("addRecordToDataBase, database init failed!");
            return;
        }

        f.a(event_type, toUtf8Bytes(content));
    }

    /**
     * Returns null for null input or if UTF-8 is unsupported; f.a then receives a null payload.
     */
    private static byte[] toUtf8Bytes(String s) {
        if (s != null) {
            try {
                return s.getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return null;
    }

    /**
     * Drains the buffer under bufferLock and replaces it with a fresh array, so events added during
     * the flush wait for the next one; a failing element is logged and the rest still flush.
     */
    final void flush() {
        if (buffer != null) {
            synchronized (bufferLock) {
                for (int i = 0; i < buffer.length(); i++) {
                    try {
                        addRecordToDataBase("userEvent", buffer.get(i).toString());
                    } catch (JSONException e) {
                        com.cocos.analytics.c.b.a(e);
                    }
                }
                buffer = new JSONArray();
            }
        }
    }

    /**
     * Flushes pending events before teardown; the executors are not shut down here.
     */
    public final void a() {
        com.cocos.analytics.c.b.c("destroy...");
        flush();
    }

    /**
     * Appending and scheduling happen under the same lock flush() uses, so an event is never lost
     * between a flush and the array swap.
     */
    public final void a(com.cocos.analytics.a.c event) {
        if (buffer != null) {
            synchronized (bufferLock) {
                buffer.put(event.b());
                scheduler.execute(new e(this));
            }
        }
    }

    // controls whether the heartbeat task sends events
    boolean heartbeatEnabled = false;
    /**
     * Heartbeats stop after this call and resume after c(); the flag is not volatile.
     */
    public final void b() {
        heartbeatEnabled = false;
    }
    public final void c() {
        heartbeatEnabled = true;
    }
}
