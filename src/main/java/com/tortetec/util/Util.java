/*
 * Holds app-wide static state for the camera connection: the camera address, which a system
 * property can override, feature flags, preference handles, selected items, and the local folders
 * under DCIM for downloaded movies, processed clips and photos. Helpers map a camera file name to
 * its local target, check by size whether a download is complete, create the folders and hand
 * finished files to the media scanner.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;

import com.tortetec.album.ListItem;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared state of the camera connection and the app's media folders.
 */
public class Util {

    /**
     * Setting that points every camera address of the app at another host, e.g. "127.0.0.1:8080".
     */
    public static final String CAMERA_ADDRESS_SETTING = "camera.address";
    private static final String DEFAULT_DEVICE_IP = "192.168.1.254";

    /**
     * Built once when Util is first loaded, so the camera.address property must be set before that
     * for these addresses to use it.
     */
    public static String movie_url = "rtsp://" + getDeciceIP() + "/xxx.mov";
    public static String photo_url = "rtsp://" + getDeciceIP() + "/xxx.mov";

    public static boolean hasPhotoMode;
    public static boolean hasCopyFuntion;
    public static boolean cannotBeDeleted;
    public static boolean getTfFreeSpaceFuntion;
    public static boolean isEnterMain;
    public static boolean showFileLock;

    /**
     * Folder paths are computed at class load from the public DCIM directory; the three subfolders
     * exist only after checkLocalFolder.
     */
    public static String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/HFK/";
    public static String local_movie_path = path + "Movie/";
    public static String local_photo_path = path + "Photo/";
    public static String local_movie_processed_path = path + "Processed/";

    public static SharedPreferences localPreferences;
    public static SharedPreferences.Editor localEditor;
    public static SharedPreferences onlinePreferences;
    public static SharedPreferences.Editor onlineEditor;

    public static String onClickLocalItemName;
    public static String onClickOnlineItemName;
    public static ListItem onClickOnlineListItem;

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    /**
     * The camera's address: its fixed Wi-Fi address unless the camera.address setting names another.
     */
    public static String getDeciceIP() {
        // A system property applies to the whole process, and it is read again on each call.
        return System.getProperty(CAMERA_ADDRESS_SETTING, DEFAULT_DEVICE_IP);
    }

    /**
     * Whole-word match: "JPG" is found in "2020_0101_000001.JPG", not in "JPGX".
     */
    public static boolean isContainExactWord(String text, String word) {
        if (text == null || word == null) {
            return false;
        }
        // Quoting makes characters such as '.' literal, and the match is case-sensitive, so "jpg"
        // does not match "JPG".
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free blocks times block size gives the bytes available on the data partition.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * 0 = camera movies, 1 = processed clips, 2 = photos.
     */
    public static String getSourcePath(int type) {
        switch (type) {
            case 1:
                return local_movie_processed_path;
            case 2:
                return local_photo_path;
            default:
                return local_movie_path;
        }
    }

    /**
     * mkdirs also creates missing parents and leaves existing folders as they are.
     */
    public static void checkLocalFolder() {
        for (String folder : new String[]{local_movie_path, local_photo_path, local_movie_processed_path}) {
            new File(folder).mkdirs();
        }
    }

    public static void scannerDcimFile(File file, Context context) {
        scannerDcimFile(context, new Object[]{file.getAbsolutePath()});
    }

    public static void scannerDcimFile(Context context, String path) {
        scannerDcimFile(context, new Object[]{path});
    }

    public static void scannerDcimFile(Context context, Object[] paths) {
        String[] files = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            files[i] = String.valueOf(paths[i]);
        }
        // Null MIME types let the scanner infer each type from the file extension, and no
        // completion callback is registered.
        MediaScannerConnection.scanFile(context, files, null, null);
    }

    public static boolean isSimplifiedChinese() {
        Locale locale = Locale.getDefault();
        // zh_CN and zh with the Hans script both count, while zh_TW does not.
        return "zh".equals(locale.getLanguage()) && ("CN".equals(locale.getCountry()) || "Hans".equals(locale.getScript()));
    }

    /**
     * Local target of a camera file: photos keep their name, movies are stored lowercased.
     */
    public static File newFile(String name) {
        if (isContainExactWord(name, "JPG")) {
            return new File(local_photo_path + name);
        }
        // e.g. "2020_0101_000001.MOV" is saved as "2020_0101_000001.mov" in the movie folder.
        return new File(local_movie_path + name.toLowerCase(Locale.ROOT));
    }

    public static boolean isFileCompile(Context context, File file, String size) {
        try {
            // A missing file, a size mismatch, or a size that is null or not a number all yield
            // false.
            return file.exists() && file.length() == Long.parseLong(size);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
