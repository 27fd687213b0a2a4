/*
 * Metadata for one cached web response. It is stored as key=value lines in a .meta file named by
 * hashName, next to a .cache file with the body. fromUrl finds that pair through CacheUtils and
 * returns null when either file is missing or the metadata cannot be parsed.
 */
package com.melteno.lib.apiGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheEntry {

    String url;
    long timestamp;
    String mimeType;
    String encoding;
    long maxAge;
    long contentSize;
    String hashName;

    void saveToFile(File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // One key=value line per field; a null string field is written as the text "null" and
            // is read back as that text.
            String content = "url=" + url + "\n" +
                    "timestamp=" + timestamp + "\n" +
                    "mimeType=" + mimeType + "\n" +
                    "encoding=" + encoding + "\n" +
                    "maxAge=" + maxAge + "\n" +
                    "contentSize=" + contentSize + "\n" +
                    "hashName=" + hashName + "\n";
            fos.write(content.getBytes("UTF-8"));

        }
    }

    boolean isExpired() {
        // An entry with no positive maxAge counts as expired at once. Otherwise timestamp is taken
        // as epoch seconds: with timestamp 1000, maxAge 600 and now 1700, the age is 700, which
        // exceeds 600, so the entry is expired.
        if (maxAge <= 0) return true;
        return (System.currentTimeMillis() / 1000 - timestamp) > maxAge;
    }

    File getCacheFile(File cacheDir) {

        return new File(cacheDir, hashName + ".cache");
    }

    File getMetaFile(File cacheDir) {
        return new File(cacheDir, hashName + ".meta");
    }

    static CacheEntry fromFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            String content = new String(buffer, "UTF-8");

            CacheEntry entry = new CacheEntry();
            String[] lines = content.split("\n");
            for (String line : lines) {
                // The limit of 2 keeps values that contain '=', such as URL queries, whole. Lines
                // without '=' and unknown keys are ignored, and missing keys leave the field at 0
                // or null.
                String[] parts = line.split("=", 2);
                if (parts.length == 2) {
                    String key = parts[0];
                    String value = parts[1];

                    switch (key) {
                        case "url": entry.url = value;
                            break;
                        // A non-numeric value throws NumberFormatException out of fromFile.
                        case "timestamp": entry.timestamp = Long.parseLong(value);
                            break;
                        case "mimeType": entry.mimeType = value;
                            break;
                        case "encoding": entry.encoding = value;
                            break;
                        case "maxAge": entry.maxAge = Long.parseLong(value);
                            break;
                        case "contentSize": entry.contentSize = Long.parseLong(value);
                            break;
                        case "hashName": entry.hashName = value;
                            break;
                    }
                }
            }
            return entry;
        }
    }

    static CacheEntry fromUrl(String url, File cacheDir) {
        File[] caches = CacheUtils.getCacheAndMetaFileByUrl(url, cacheDir);
        // Index 0 is treated as the body file and index 1 as the meta file.
        File cacheFile = caches[0];
        File metaFile = caches[1];

        if (!cacheFile.exists() || !metaFile.exists()) return null;

        try {
            return fromFile(metaFile);
        }
        catch (Exception e) {
            return null;
        }
    }
}
