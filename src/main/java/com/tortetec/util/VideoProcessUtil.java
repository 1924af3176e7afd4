/*
 * Builds output video file names of the form timestamp (yyyy_MMdd_HHmmss) + "HFK." + the source's
 * extension, and strips known prefixes from names. The cut variant requires the source file to
 * exist and lowercases its name. The watermark variant only checks the name and retries once if
 * the result already exists in Util.local_movie_processed_path. Empty input gives null from every
 * method.
 */
package com.tortetec.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class VideoProcessUtil {
    private final static String TAG = VideoProcessUtil.class.getSimpleName();

    public static String GetVideoFileNameForCut(String org_filename) {
        String result = null;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        String formatTime = simpleDateFormat.format(calendar.getTime());

        if (TextUtils.isEmpty(org_filename)) {
            return result;
        } else {
            File org_file = new File(org_filename);
            if (!org_file.exists()) {
                return result;
            }
        }

        File file = new File(org_filename);
        String filename = file.getName();
        filename = filename.toLowerCase();
        String real_filename = GetRealVideoName(filename);
        // This is the fallback extension: a name with no dot, or ending in a dot, splits into one
        // part, index 1 throws, and MP4 stays, so "clip" gives …HFK.MP4.
        String[] array_filename = {"MP4"};
        try {
            // Uses the text after the last dot, cut at any line break. For example,
            // "a.b.mp4" yields "mp4".
            String[] parts = filename.split("\\.");
            // Math.max keeps the index at 1 or above, so a dotless name drops to the fallback
            // instead of using its base name as the extension.
            array_filename = parts[Math.max(1, parts.length - 1)].split(Objects.requireNonNull(System.getProperty("line.separator")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The extension comes from the lowercased name, so "Movie.MP4" yields …HFK.mp4.
        result = formatTime + "HFK." + array_filename[0];
        Log.e(TAG, "GetVideoFileNameForCut: result = " + result);

        return result;
    }

    /**
     * Same scheme, but the file need not exist, case is kept, and only the file name is split on dots.
     */
    public static String GetVideoFileNameForWatermark(String org_filename) {
        String result = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String formatTime = simpleDateFormat.format(calendar.getTime());

        if (TextUtils.isEmpty(org_filename)) {
            return result;
        }

        String[] array_filename = {"MP4"};
        try {
            // Only the last path segment is split, so dots in directory names do not affect the
            // extension.
            String[] parts = new File(org_filename).getName().split("\\.");
            array_filename = parts[Math.max(1, parts.length - 1)].split(Objects.requireNonNull(System.getProperty("line.separator")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String date = formatTime + "HFK." + array_filename[0];
        // A name clash is handled once by reading the clock again, and the new name is returned
        // without a second existence check.
        if (new File(Util.local_movie_processed_path, date).exists()) {
            Log.w(TAG, "已存在同名文件,尝试使用其他名称!");
            formatTime = simpleDateFormat.format(Calendar.getInstance().getTime());
            try {
                String[] parts = new File(org_filename).getName().split("\\.");
                array_filename = parts[Math.max(1, parts.length - 1)].split(Objects.requireNonNull(System.getProperty("line.separator")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            date = formatTime + "HFK." + array_filename[0];
        }

        result = date;
        Log.e(TAG, "GetVideoFileNameForWatermark: result = " + result);

        return result;
    }

    public static String GetRealVideoName(String video_name) {
        String result = null;
        String split_result = null;
        int index = 0;

        if (TextUtils.isEmpty(video_name)) {
            return result;
        } else {
            if (video_name.toLowerCase().startsWith("Watermark_".toLowerCase())) {
                split_result = "Watermark_";
                // The prefix tests ignore case, and the cut point is the prefix length plus 15
                // more characters: 25 for Watermark_ and 24 for CutVideo_.
                index = 15 + split_result.length();
            } else if (video_name.toLowerCase().startsWith("CutVideo_".toLowerCase())) {
                split_result = "CutVideo_";
                index = 15 + split_result.length();
            }
        }

        // Names without a known prefix keep index 0 and come back whole. A prefixed name shorter
        // than the cut point is also returned unchanged, while a 30-character CutVideo_ name keeps
        // its last 6 characters.
        result = index <= video_name.length() ? video_name.substring(index) : video_name;

        return result;
    }
}
