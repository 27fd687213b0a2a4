/*
 * Runs the logger a against a local MockWebServer whose queued replies set the status of each
 * upload. Private static state is reached through reflection so that every test starts from the
 * same point. Each assertion follows settle, because events are handled on background executors
 * and the checks read what those executors left behind.
 */
package com.cocos.analytics.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    private final MockWebServer server = new MockWebServer();
    private final a log = new a();

    /** The agent and the store are static: each test starts and ends before init with no store open. */
    @Before
    @After
    public void reset() throws Exception {
        field(CAAgent.class, "instance").set(null, null);
        // The db field is static, so an open database would otherwise carry over into the next
        // test.
        if (f.b()) {
            ((SQLiteDatabase) field(f.class, "db").get(null)).close();
        }
        server.shutdown();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField reaches private fields, but only those declared on that exact class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void init() {
        CAAgent.init(RuntimeEnvironment.getApplication(), server.url("/log").toString());
    }

    /** Waits until the queued event tasks and the upload they started have run. */
    private void settle() throws Exception {
        ((ExecutorService) field(a.class, "scheduler").get(log)).submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Waiting on an empty task's Future relies on each executor running tasks in order. The 5
        // s limit turns a stuck queue into a TimeoutException.
        log.uploadExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private String posted() throws Exception {
        return server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    }

    @Test
    public void eventsAreStoredAfterInitUploadedAndRemovedOnSuccess() throws Exception {
        // Logged before init: the test expects no f.b() and no request yet, but this event still
        // leads the first upload made after init.
        log.a(new com.cocos.analytics.a.c("early"));
        settle();
        assertFalse(f.b());
        assertEquals(0, server.getRequestCount());

        init();
        // A 500 reply makes the first upload fail, after which f.c() is expected at 2. A later 200
        // reply is expected to bring it to 0.
        server.enqueue(new MockResponse().setResponseCode(500));
        log.a(new com.cocos.analytics.a.c("late"));
        settle();
        String body = posted();
        assertTrue(body, body.startsWith("[{\"type\":\"early\"") && body.contains("\"type\":\"late\""));
        assertEquals(2, f.c());

        server.enqueue(new MockResponse());
        log.a(new com.cocos.analytics.a.c("last"));
        settle();
        assertTrue(posted().contains("\"type\":\"last\""));
        assertEquals(0, f.c());
    }

    @Test
    public void heartbeatIsSentOnlyWhileSwitchedOn() throws Exception {
        init();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        log.c();
        // The task runs directly on the test thread rather than on a schedule. The two queued
        // replies serve the heartbeat upload here and the later upload carrying after.
        new c(log).run();
        settle();
        assertTrue(posted().contains("\"type\":\"heartbeat\""));

        log.b();
        new c(log).run();
        log.a(new com.cocos.analytics.a.c("after"));
        settle();
        String body = posted();
        assertTrue(body, body.contains("after") && !body.contains("heartbeat"));
    }
}
