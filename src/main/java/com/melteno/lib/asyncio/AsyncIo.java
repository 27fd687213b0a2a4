/*
 * Each public method wraps one IoUtils call in a Callable and passes it to run with the caller's
 * session. run queues the operation on the shared executor, then sends the session and result to
 * script as one JSON message. init must be called before any operation, since run uses the
 * executor that init creates. The executor has a single thread, so operations finish in the order
 * they were requested. The batch forms parse a JSON array of names and answer a list of booleans
 * in array order.
 */
package com.melteno.lib.asyncio;

import com.google.gson.Gson;
import com.melteno.lib.myTools.io.IoUtils;
import com.melteno.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * File operations for script code. Each runs on one background thread and answers through
 * onAsyncIo with the request's session and its result.
 */
public class AsyncIo {

    /**
     * Every result goes to this one script function, so script tells requests apart by the session
     * number and not by the function.
     */
    static final String CALLBACK_NAME = "onAsyncIo";

    /**
     * Shared by all callers; init creates it only when it is still null, so later init calls keep
     * the same thread.
     */
    private static ExecutorService sExecutor = null;

    public static void init() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    static void run(final int session, final Callable<Object> operation) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                // An exception from the operation is swallowed and the callback is still sent,
                // with a null result. For example, a batch whose JSON does not parse answers null.
                try {
                    result = operation.call();
                } catch (Exception ignored) {
                }
                Map<String, Object> callbackRet = new HashMap<>();
                callbackRet.put("session", session);
                callbackRet.put("result", result);
                Utils.onNativeCallScript(CALLBACK_NAME, Utils.map2json(callbackRet));
            }
        });
    }

    static String[] names(String jsonStr) {
        return new Gson().fromJson(jsonStr, String[].class);
    }

    public static void exists(int session, String path) {
        run(session, () -> IoUtils.exists(path));
    }

    /** Runs the operation on each name of the JSON array, joined to the base path. */
    static void batch(int session, String jsonStr, String path, Function<String, Boolean> operation) {
        run(session, () -> {
            List<Boolean> results = new ArrayList<>();
            for (String name : names(jsonStr)) {
                // Example: base path /data/saves and name a.txt give /data/saves/a.txt. One
                // boolean is added per name, in array order.
                results.add(operation.apply(new File(path, name).getPath()));
            }
            return results;
        });
    }

    public static void existsBatch(int session, String jsonStr, String path) {
        batch(session, jsonStr, path, IoUtils::exists);
    }

    public static void isFile(int session, String path) {
        run(session, () -> IoUtils.isFile(path));
    }

    public static void isDir(int session, String path) {
        run(session, () -> IoUtils.isDir(path));
    }

    public static void size(int session, String path) {
        run(session, () -> IoUtils.size(path));
    }

    public static void list(int session, String path) {
        run(session, () -> IoUtils.list(path));
    }

    public static void delete(int session, String path) {
        run(session, () -> IoUtils.delete(path));
    }

    public static void deleteBatch(int session, String jsonStr, String path) {
        batch(session, jsonStr, path, IoUtils::delete);
    }

    public static void move(int session, String fromPath, String toPath) {
        run(session, () -> IoUtils.move(fromPath, toPath));
    }

    public static void moveBatch(int session, String fromJsonStr, String fromPath, String toJsonStr, String toPath) {
        run(session, () -> {
            String[] fromNames = names(fromJsonStr);
            String[] toNames = names(toJsonStr);
            List<Boolean> results = new ArrayList<>();
            for (int i = 0; i < fromNames.length; i++) {
                // Names pair up by index. When the target array is shorter, the extra source names
                // answer false and are not moved; for example, from [a, b, c] and to [x, y], the
                // third entry is false. Extra target names are ignored.
                results.add(i < toNames.length
                        && IoUtils.move(new File(fromPath, fromNames[i]).getPath(), new File(toPath, toNames[i]).getPath()));
            }
            return results;
        });
    }

    public static void copy(int session, String fromPath, String toPath) {
        run(session, () -> IoUtils.copy(fromPath, toPath));
    }

    public static void mkdirp(int session, String path) {
        run(session, () -> IoUtils.mkdirp(path));
    }

    public static void createFile(int session, String path) {
        run(session, () -> IoUtils.createFile(path));
    }

    public static void writeString(int session, String path, String text) {
        run(session, () -> IoUtils.writeString(path, text));
    }

    public static void readString(int session, String path) {
        run(session, () -> IoUtils.readString(path));
    }
}
