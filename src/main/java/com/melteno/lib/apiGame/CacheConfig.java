/*
 * Cache settings shared by the cleaner: a 1 GiB size cap (1024³ bytes), the clean interval and the
 * cache subdirectory name.
 */
package com.melteno.lib.apiGame;

public class CacheConfig {

    public static final long MAX_CACHE_SIZE = 1024 * 1024 * 1024L;
    public static final long CACHE_CLEAN_INTERVAL = 24 * 60 * 60; // 24小时
    public static final String CACHE_DIR_NAME = "webview_cache_v1";

}
