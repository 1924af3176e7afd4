/*
 * Checks and prepares the paths, then cuts the media file in the native library "trim", which is
 * loaded when the class initialises. trim returns false without calling native code if a path is
 * empty, the input ends in "avi", the extensions differ or the input file is missing.
 */
package com.pelveren.media2.trim;

import android.text.TextUtils;

import java.io.File;

import unnamed.FileUtils2;

public class XTrim {

    static {
        System.loadLibrary("trim");
    }

    static native boolean native_trim(String input, String output, int start_time, int end_time);

    public static boolean trim(String input, String output, int start_time, int end_time) {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(output)) {
            return false;
        }

        if (input.toLowerCase().endsWith("avi")) {
            return false;
        }

        // The extension is the text from the last dot, compared without case: "a.MP4" and "b.mp4"
        // pass, "a.mp4" and "b.mov" fail.
        String prefixA = input.lastIndexOf(".") < 0 ? "" : input.substring(input.lastIndexOf("."));
        String prefixB = output.lastIndexOf(".") < 0 ? "" : output.substring(output.lastIndexOf("."));

        if (!prefixA.toLowerCase().equals(prefixB.toLowerCase())) {
            return false;
        }

        if (!FileUtils2.isExistingFile(input)) {
            return false;
        }

        File file = new File(output);
        if (!file.exists()) {
            try {
                // An output path with a dot is treated as a file, and its parent folder is
                // created. A path without a dot is itself created as a directory. Failures here
                // are only printed.
                if (output.contains(".")) {
                    File folder = file.getParentFile();
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return native_trim(input, output, start_time, end_time);
    }
}
