package com.tortetec.util;

import java.io.File;

/**
 * Existence checks and deletion of files and folders.
 */
public class FileUtils {
    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }
}
