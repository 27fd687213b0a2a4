/*
 * Maps a URL to two files in a cache directory, both named by the lowercase hex MD5 of the URL's
 * UTF-8 bytes, one ending in .cache and the other in .meta. Also supplies a timestamp in seconds
 * and strips the last extension from a file name.
 */
package com.melteno.lib.apiGame;

import java.io.File;
import java.security.MessageDigest;

public class CacheUtils {

    public static File[] getCacheAndMetaFileByUrl(String url, File rootCachePath) {
        String hashName = hashText(url);
        File cacheFile = new File(rootCachePath, hashName+".cache");
        File metaFile = new File(rootCachePath, hashName+".meta");
        return new File[]{cacheFile, metaFile};
    }

    static String hashText(String url) {
        String hashName;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hashBytes = digest.digest(url.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                hexString.append(String.format("%02x", b));
            }
            hashName = hexString.toString();
        } catch (Exception ex) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the decimal String.hashCode
            // of the URL, which may carry a leading minus sign.
            hashName = String.valueOf(url.hashCode());
        }
        return hashName;
    }

    static long getTimestamp() {
        // Seconds since the epoch, the same unit as a Cache-Control max-age value.
        return System.currentTimeMillis()/1000;
    }


    /**
     * 获取不带扩展名的文件名
     * @param file 文件对象
     * @return 不带扩展名的文件名
     */
    public static String getFileNameWithoutExtension(File file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        // 查找最后一个"."的索引
        int lastDotIndex = fileName.lastIndexOf('.');
        // 如果找到点且不是文件名的第一个字符
        if (lastDotIndex != -1 && lastDotIndex != 0) {
            return fileName.substring(0, lastDotIndex);
        }
        // 如果没有扩展名，返回原文件名
        return fileName;
    }

}
