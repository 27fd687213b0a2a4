/*
 * Checks that the cache cleaner runs only when the last-clean time stored in a flag file is at
 * least one interval old. It also checks that a run that does go ahead removes expired entries and
 * then the oldest entries while the cache stays over its size limit. entry() builds each cache
 * entry on disk. The cleaner works on its own thread, so await() polls the cleaner's log output
 * and the directory until the expected state appears or ten seconds pass.
 */
package com.melteno.lib.apiGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

    /** One entry: its .meta and a sparse .cache file of the given size. */
    static void entry(File dir, String name, long size, long maxAge, long age, long modified) throws Exception {
        // Each entry leaves two files, a .meta and a .cache named after hashName, so the three
        // entries below make six files.
        CacheEntry e = new CacheEntry();
        e.url = "http://h.test/" + name;
        // Backdating the timestamp by age makes an entry expired when age exceeds maxAge, as with
        // "exp" below (120 > 60).
        e.timestamp = CacheUtils.getTimestamp() - age;
        e.maxAge = maxAge;
        e.hashName = name;
        e.saveToFile(e.getMetaFile(dir));
        try (RandomAccessFile f = new RandomAccessFile(e.getCacheFile(dir), "rw")) {
            // setLength grows the file without writing any data, so an entry can claim a large
            // size cheaply.
            f.setLength(size);
        }
        // Setting both modification times here fixes the age order the cleaner sees.
        e.getMetaFile(dir).setLastModified(modified);
        e.getCacheFile(dir).setLastModified(modified);
    }

    static boolean logged(String text) {
        return ShadowLog.getLogsForTag(CacheCleaner.TAG).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Waits for the cleaner thread; 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test once the ten-second deadline passes; otherwise it polls every 20 ms.
            assertTrue("cleaner did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void cleansOnceADayOldestPastLimitThenExpired() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getCacheDir(), CacheConfig.CACHE_DIR_NAME);
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // Two entries of 60% each total 120% of the limit, so one must go; "old" was modified
        // earlier (now - 3000000 against now - 2000000).
        long big = CacheConfig.MAX_CACHE_SIZE * 6 / 10;
        entry(dir, "old", big, 3600, 0, now - 3000000);
        entry(dir, "new", big, 3600, 0, now - 2000000);
        entry(dir, "exp", 10, 60, 120, now);
        File flag = new File(ctx.getCacheDir(), "webview_cache_last_clean");

        // A last-clean time only 3600 timestamp units back means the cleaner skips, and all six
        // files must remain.
        Files.write(flag.toPath(), String.valueOf(CacheUtils.getTimestamp() - 3600).getBytes());
        CacheCleaner.checkAndCleanupCache(ctx);
        await(() -> logged("跳过"));
        assertEquals(6, dir.list().length);

        long start = CacheUtils.getTimestamp();
        // Exactly one interval back, so a run is due.
        Files.write(flag.toPath(), String.valueOf(start - CacheConfig.CACHE_CLEAN_INTERVAL).getBytes());
        CacheCleaner.checkAndCleanupCache(ctx);
        // Waits for both the log text and the deletions, since either may be seen first.
        await(() -> logged("清理耗时") && dir.list().length <= 2);
        String[] left = dir.list();
        // dir.list returns names in no fixed order.
        Arrays.sort(left);
        assertArrayEquals(new String[] {"new.cache", "new.meta"}, left);
        // The flag file now holds the time of this run as decimal text.
        assertTrue(Long.parseLong(new String(Files.readAllBytes(flag.toPath()))) >= start);
    }
}
