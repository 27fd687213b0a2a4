/*
 * Wraps java.io.File and java.nio.file.Files so that each outcome becomes a return value. delete
 * and copy walk whole folders. createFile and writeString call mkdirp first to make the parent
 * folder.
 */
package com.melteno.lib.myTools.io;

import com.melteno.lib.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Synchronous operations on a path. None of them throws: a failure answers false, -1, an empty
 * list or null.
 */
public class IoUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isDir(String path) {
        return new File(path).isDirectory();
    }

    public static long size(String path) {
        File file = new File(path);
        // A missing path answers -1, so an existing file of 0 bytes still reads as 0.
        return file.exists() ? file.length() : -1;
    }

    public static List<String> list(String path) {
        String[] names = new File(path).list();
        // File.list gives null when the path is not a folder or cannot be read, and both cases
        // answer an empty list.
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        // Children go first because File.delete fails on a folder that still holds entries. Their
        // results are ignored, and the folder's own delete reports the outcome.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean move(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }

    /**
     * Copies a file, or a whole folder.
     */
    public static boolean copy(String fromPath, String toPath) {
        File from = new File(fromPath);
        if (from.isDirectory()) {
            Tools.copyFolder(fromPath, toPath);
        } else if (from.isFile()) {
            Tools.copyFile(fromPath, toPath);
        } else {
            return false;
        }
        // Success is judged by whether the destination exists afterwards, not by anything the copy
        // helpers return.
        return new File(toPath).exists();
    }

    /**
     * Makes the folder and its parents.
     */
    public static boolean mkdirp(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs answers false for a folder that already
        // exists, which here counts as success.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Makes an empty file, and its folder.
     */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            mkdirp(file.getAbsoluteFile().getParent());
            // createNewFile answers false when the path already exists. isFile lets an existing
            // file count as success, while an existing folder still answers false.
            return file.createNewFile() || file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the text as UTF-8, making its folder first.
     */
    public static boolean writeString(String path, String text) {
        File file = new File(path);
        mkdirp(file.getAbsoluteFile().getParent());
        // FileOutputStream replaces any earlier content instead of appending to it.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
