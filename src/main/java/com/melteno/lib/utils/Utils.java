/*
 * Supports the script bridge and file handling. onNativeCallScript carries data from Java to
 * script: it posts to the GL thread and evaluates a snippet that calls window.onNativeCallScript
 * with two JSON-quoted string arguments, but only if that function exists. The copy routines
 * stream bytes between paths and log then swallow exceptions, so callers get no success or failure
 * signal. The remaining members are small helpers for timestamps, Gson serialization and package
 * lookup.
 */
package com.melteno.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.melteno.app.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils {

    static final String TAG = Utils.class.getName();

    public static void onNativeCallScript(final String functionName, final String value) {
        // Evaluation is posted to the GL thread, and this method returns before the snippet runs.
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // For example, functionName notifyRtmpError with value 3 produces
                // if(window.onNativeCallScript){window.onNativeCallScript("notifyRtmpError","3")}.
                // The guard makes the call a no-op when the handler is undefined.
                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                        "if(window.%s){window.%s(%s,%s)}",
                        "onNativeCallScript", "onNativeCallScript",
                        toJsStringLiteral(functionName), toJsStringLiteral(value)));
            }
        });
    }

    /**
     * Gson writes a double-quoted JSON string with quotes and backslashes escaped, so those
     * characters stay inside the literal. A null argument becomes the quoted text "null".
     */
    public static String toJsStringLiteral(String text) {
        return new Gson().toJson(String.valueOf(text));
    }

    /**
     * Does nothing when the source does not exist. Otherwise it creates or overwrites newPath,
     * copying in 1444-byte chunks and printing the running byte total to stdout after each chunk.
     */
    static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                // try-with-resources closes both streams even when a read or write throws; the
                // outer catch then logs the failure.
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy a single file");
            e.printStackTrace();

        }
    }

    /**
     * Creates newPath with mkdirs, then copies each regular file and recurses into each
     * subdirectory. If oldPath is not a listable directory, list() returns null, the loop throws,
     * and the catch only logs. An exception partway through stops the remaining entries at this
     * level.
     */
    static void copyFolder(String oldPath, String newPath) {
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldDir = new File(oldPath);
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Adds a separator only when oldPath lacks a trailing one, so both "/a/" and "/a"
                // with entry x give "/a/x".
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" +
                            temp.getName())) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // The recursive call has its own catch, so a failure inside a subfolder does
                    // not stop this folder's remaining entries.
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error Copying entire folder contents");
            e.printStackTrace();
        }
    }


    /**
     * Joins whole seconds and the millisecond remainder with a dot, without zero-padding: 1000005
     * ms gives "1000.5", not "1000.005".
     */
    public static String getTimeStampStr() {
        long ms = System.currentTimeMillis();
        return ms / 1000 + "." + ms % 1000;
    }

    /**
     * Serializes against the raw Map type, so Gson picks value adapters from each value's runtime
     * class. A null map gives "null".
     */
    public static String map2json(Map targetMap) {
        return new Gson().toJson(targetMap, Map.class);
    }

    /**
     * Same as map2json for a List; a null list gives "null".
     */
    public static String list2json(List targetList) {
        return new Gson().toJson(targetList, List.class);
    }

    public static void debugTimestamp(String tag) {
        Log.v("debugts", tag + "-" + getTimeStampStr());
    }

    /**
     * Looks up the context's own package and returns its packageName, or null if the lookup
     * throws. As a static synchronized method it locks on Utils.class.
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
