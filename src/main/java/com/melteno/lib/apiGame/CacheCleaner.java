/*
 * Trims the webview cache on a background thread, at most once per interval. The time of the last
 * clean is kept as text in a flag file in the app cache directory, and a missing or unreadable
 * file counts as time 0, so a clean runs. A clean first evicts the least recently modified files
 * until the total is at most 80% of the size cap, then deletes every entry whose meta file reports
 * it expired. Cache bodies and their .meta files share a base name and are always deleted as a
 * pair.
 */
package com.melteno.lib.apiGame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * 缓存清理工具类
 */
public class CacheCleaner {

    static final String TAG = CacheCleaner.class.getSimpleName();

    // 上次清理时间标记文件名
    private static final String CACHE_CLEAN_FLAG = "webview_cache_last_clean";

    /**
     * 检查并清理缓存
     * @param context 上下文
     */
    public static void checkAndCleanupCache(Context context) {
        Log.i(TAG, "checkAndCleanupCache: 开始检查并清理缓存");
        new Thread(() -> {
            try {
                File flagFile = new File(context.getCacheDir(), CACHE_CLEAN_FLAG);
                long currentTime = CacheUtils.getTimestamp();
                // Stays 0 when the flag file is absent or cannot be parsed, which makes the
                // elapsed time large enough to clean.
                long lastCleanupTime = 0;

                // 检查上次清理时间
                if (flagFile.exists()) {
                    try (FileInputStream fis = new FileInputStream(flagFile)) {
                        // Reads the whole flag file, sized by its length, as the decimal text
                        // written below.
                        byte[] buffer = new byte[(int) flagFile.length()];
                        fis.read(buffer);
                        lastCleanupTime = Long.parseLong(new String(buffer));
                    }
                    catch (Exception e) {

                    }
                }

                // 检查是否需要清理（24小时）
                if ((currentTime - lastCleanupTime) >= CacheConfig.CACHE_CLEAN_INTERVAL) {
                    // The new time is written before cleaning, so a failed or slow clean still
                    // waits a full interval before the next attempt.
                    try (FileOutputStream fos = new FileOutputStream(flagFile)) {
                        fos.write(String.valueOf(currentTime).getBytes());
                    }
                    catch (Exception e) {

                    }

                    File cacheDir = new File(context.getCacheDir(), CacheConfig.CACHE_DIR_NAME);
                    long startTime = System.currentTimeMillis();
                    cleanupCache(cacheDir);
                    long endTime = System.currentTimeMillis();
                    Log.i(TAG, "checkAndCleanupCache: 清理耗时 " + (endTime - startTime) + " ms");
                }
                else {
                    Log.i(TAG, "checkAndCleanupCache: 距上次清理不足24小时, 跳过");
                }
            }
            catch (Exception e) {
                Log.e(TAG, "checkAndCleanupCache error", e);
            }
        }).start();
    }

    /**
     * 清理缓存
     * @param cacheDir 缓存目录
     */
    private static void cleanupCache(File cacheDir) {

        if (cacheDir == null || !cacheDir.exists()) return;

        // 获取所有的缓存文件
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles == null) return;

        // 计算总大小
        long totalSize = 0;
        for (File file : cacheFiles) {
            // The total counts every entry in the directory, so both .cache and .meta files add to
            // it.
            totalSize += file.length();
        }
        Log.i(TAG, "cleanupCache: 缓存目录 " + cacheDir.getAbsolutePath() + ", 总大小 " + totalSize + " bytes");

        // 缓存总大小超过限制时清理
        if (totalSize > CacheConfig.MAX_CACHE_SIZE) {
            Log.i(TAG, "cleanupCache: 缓存大小超过限制，开始清理");

            // Oldest modification time first, so eviction removes the least recently written
            // files.
            Arrays.sort(cacheFiles, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));

            // 按文件修改时间排序删除
            long targetSize = (long) (CacheConfig.MAX_CACHE_SIZE * 0.8);
            for (File file : cacheFiles) {
                if (totalSize <= targetSize) break;

                // Deleting one file also removes its partner, so the partner's later slot in the
                // sorted array is skipped by this exists check.
                if (file.exists()) {
                    totalSize -= delteCacheAndMetaFile(file);
                }
            }
        }
        else {
            Log.i(TAG, "cleanupCache: 缓存大小未超过限制");
        }

        // Listed again after eviction, so only surviving meta files are checked for expiry.
        File[] metaFiles = cacheDir.listFiles((dir, name) -> name.endsWith(".meta"));
        if (metaFiles == null) return;

        Log.i(TAG, "cleanupCache: 缓存文件总数量 " + metaFiles.length);
        for (File file : metaFiles) {
            // Each meta file has its own try block, so one unreadable entry does not stop the
            // rest.
            try {
                CacheEntry entry = CacheEntry.fromFile(file);
                if (entry.isExpired()) {
                    Log.i(TAG, "删除过期缓存: " + entry.url + ", size=" + entry.contentSize + " bytes");
                    delteCacheAndMetaFile(file);
                }
                else {
                    Log.i(TAG, "还有缓存时间 " + entry.url + ", 剩余时间 " +
                            (entry.maxAge - (CacheUtils.getTimestamp() - entry.timestamp)) + " 秒");
                }
            }
            catch (Exception e) {
                Log.e(TAG, "删除缓存出错", e);
            }
        }

    }

    /**
     * Given either half of a pair, finds the other by swapping the suffix (abc.cache with
     * abc.meta) and deletes both. It returns their combined length, taken before deletion. A name
     * with neither suffix deletes nothing and returns 0.
     */
    private static long delteCacheAndMetaFile(File file) {
        if (file == null || !file.exists()) return 0;

        long deletedSize = 0;

        File metaFile = null;
        File cacheFile = null;

        String fileName = file.getName();
        if (fileName.endsWith(".cache")) {
            String metaFileName = fileName.replace(".cache", ".meta");
            metaFile = new File(file.getParent(), metaFileName);
            cacheFile = file;
        }
        else if (fileName.endsWith(".meta")) {
            String cacheFileName = fileName.replace(".meta", ".cache");
            cacheFile = new File(file.getParent(), cacheFileName);
            metaFile = file;
        }

        if (cacheFile != null && cacheFile.exists()) {
            deletedSize += cacheFile.length();
            try {
                cacheFile.delete();
            }
            catch (Exception e) {
                Log.e(TAG, "delete cache file error", e);
            }
        }

        if (metaFile != null && metaFile.exists()) {
            deletedSize += metaFile.length();
            try {
                // The meta file is parsed only to log its URL; a parse failure is logged and the
                // file is still deleted.
                CacheEntry entry = CacheEntry.fromFile(metaFile);
                Log.i(TAG, "删除缓存 " + entry.url);
            }
            catch (Exception e) {
                Log.e(TAG, "fromFile error", e);
            }
            try {
                metaFile.delete();
            }
            catch (Exception e) {
                Log.e(TAG, "delete meta file error", e);
            }
        }

        return deletedSize;
    }
}
