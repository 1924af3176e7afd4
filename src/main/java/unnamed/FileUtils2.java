/*
 * Path helpers: one creates missing directories for a path, the other tests whether a path names
 * an existing regular file.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;

public final class FileUtils2 {

    private static void ensureDirectory(String fullFilePath) {
        File file = new File(fullFilePath);
        if (!file.exists()) {
            try {
                // Any dot in the path marks it as a file, and then only its parent directories are
                // made. For example, "/a/b/c.txt" creates /a/b, while "/a/b/c" creates /a/b/c
                // itself.
                if (fullFilePath.contains(".")) {
                    // include file
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                } else {
                    // folder
                    file.mkdirs();
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public static boolean isExistingFile(String fullFilePath) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(fullFilePath)) {
            return false;
        }
        File file = new File(fullFilePath);
        return file.exists() && file.isFile();
    }
}
