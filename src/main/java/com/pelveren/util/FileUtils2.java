/*
 * Static helpers for files and for display strings. The date methods share normalizeDateTime,
 * which strips separators and keeps 14 characters in yyyyMMddHHmmss form; formatDate and
 * formatDateTime then parse and reformat that string. The copy methods stream data in 1 KB chunks,
 * and copyFolder, getFolderSize and deleteRecursively walk directory trees recursively. formatSize
 * and formatBytes turn byte counts into short 1024-based strings, and the scan methods pass
 * absolute paths to the Android media scanner.
 */
package com.pelveren.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * file util
 */
public final class FileUtils2 {
    /**
     * Units are 1024-based, so BYTES_PER_MB is 1,048,576 and BYTES_PER_GB is 1,073,741,824.
     */
    private static final double BYTES_PER_KB = 1024D;
    private static final double BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;
    private static final double BYTES_PER_GB = BYTES_PER_KB * BYTES_PER_MB;

    public static void scanFile(Context context, File file) {
        if (file == null || context == null) {
            return;
        }

        // A null mime-type array lets the scanner infer each type from the file extension; no
        // completion callback is registered.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[] { file.getAbsolutePath() }, null, null);
    }

    public static String formatTime(long times) {
        // The formatter uses the default locale and time zone, so the same millis give different
        // text on devices in different zones.
        Calendar ca = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy" + "/" + "MM"
                + "/" + "dd" + " " + "HH" + ":" + "mm" + ":" + "ss");
        ca.setTimeInMillis(times);
        return format.format(ca.getTime());
    }

    /**
     * Input goes through normalizeDateTime first. If it is too short or the digits do not parse,
     * "" is returned.
     */
    public static String formatDate(String dateTime) {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls
        // over into the next year instead of failing to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
        String date = "";
        try {
            dateTime = normalizeDateTime(dateTime);
            if (TextUtils.isEmpty(dateTime)) {
                return "";
            }
            date = format1.format(format.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Like formatDate, this returns "" for input that is too short. Unlike it, if the digits do not
     * parse, it returns the normalized 14-character string.
     */
    public static String formatDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String date = "";
        try {
            dateTime = normalizeDateTime(dateTime);
            if (TextUtils.isEmpty(dateTime)) {
                return "";
            }
            date = format1.format(format.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            // falls back to the normalized string
            date = dateTime;
        }
        return date;
    }

    public static String getDateKey(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        // Example: input shaped like yyyy-MM-dd_HHmm becomes yyyyMMddHHmm, and the key is its
        // yyyyMMdd prefix; at least 8 characters must remain after stripping.
        dateTime = dateTime.replace("_", "").replace("-", "");
        return dateTime.substring(0, 8);
    }

    public static String normalizeDateTime(String dateTime) {
        // The 14-character minimum is checked on the raw string; a value shaped like yyyy-MM-dd
        // HH:mm:ss has 19 characters, and removing its five separators leaves exactly 14 digits.
        if (TextUtils.isEmpty(dateTime) || (dateTime.length() < 14)) {
            return null;
        }
        dateTime = dateTime.replace("_", "").replace("-", "").replace(" ", "").replace(":", "").replace("/", "");
        // Anything past the 14th character, such as milliseconds, is dropped.
        dateTime = dateTime.substring(0, 14);
        return dateTime;
    }

    public static void scanFiles(Context context, final Object... files) {
        if (files == null || context == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        // Elements that are not Strings, including File objects and nulls, are skipped without
        // notice.
        for (Object file : files) {
            if (file instanceof String) {
                list.add((String) file);
            }
        }
        if (list.isEmpty()) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                list.toArray(new String[0]), null, null);
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Adds up the lengths of all regular files below file, recursing into subdirectories. For a
     * plain file, listFiles returns null and the exception from reading its length is caught, so
     * the result is 0. A failing subfolder contributes only what it summed before the failure.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static void makeDirs(String path) {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        try {
            // A dot anywhere in the path marks it as a file path, so only the parent is created:
            // a/b/c.txt creates a/b, and a/b.d/c creates a/b.d but not c.
            if (path.contains(".")) {
                File folder = file.getParentFile();
                assert folder != null;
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

    /**
     * copy folder to destFolder
     */
    public static boolean copyFolder(String fromFolder, String destFolder) {
        try {
            File dirFile = new File(destFolder);
            //如果destFolder不存在就新建一个相应的文件夹
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                Logger.t("OTAManager").d("copyFolder: cannot create directory.");
                return false;
            }
            File a = new File(fromFolder);
            String[] file = a.list();
            if (file == null) {
                return false;
            }
            File temp;
            for (String s : file) {
                if (fromFolder.endsWith(File.separator)) {
                    temp = new File(fromFolder + s);
                } else {
                    temp = new File(fromFolder + File.separator + s);
                }

                // Each regular file must exist, be a file and be readable; the first one that
                // fails makes the method return false, and files already copied stay in place.
                if (!temp.isDirectory()) {
                    if (!temp.exists()) {
                        Logger.t("OTAManager").d("copyFolder:  oldFile not exist.");
                        return false;
                    }
                    if (!temp.isFile()) {
                        Logger.t("OTAManager").d("copyFolder:  oldFile not file.");
                        return false;
                    }
                    if (!temp.canRead()) {
                        Logger.t("OTAManager").d("copyFolder:  oldFile cannot read.");
                        return false;
                    }
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(destFolder + "/" + temp.getName())) {
                        byte[] b = new byte[1024];
                        int len;
                        //当读到缓冲区尾部时则停止
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                } else {
                    // Each subfolder is copied by the same method into a folder of the same name
                    // under destFolder, which that call creates.
                    copyFolder(fromFolder + "/" + s, destFolder + "/" + s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 递归删除文件夹下所有文件
     */
    private static boolean deleteRecursively(File directory) {
        //如果是文件夹则递归一直删
        if (directory != null && directory.isDirectory()) {
            // Children are deleted first because File.delete only removes empty directories; the
            // walk stops at the first entry that cannot be deleted.
            for (String child : directory.list()) {
                if (!deleteRecursively(new File(directory, child))) {
                    return false;
                }
            }
        }

        return directory.delete();
    }

    public static String formatSize(double bytes) {
        // Example: 1,572,864 bytes is 1.5 MB and returns "1.50M"; any size under 1 GB is shown in
        // M, so 512 bytes returns "0.00M".
        double megaByte = bytes / BYTES_PER_KB / BYTES_PER_KB;
        double gigaByte = megaByte / BYTES_PER_KB;
        double teraByte = gigaByte / BYTES_PER_KB;
        if (gigaByte < 1) {
            // Double.toString gives the shortest decimal form, so the rounding works on the
            // printed digits rather than on the exact binary value of the double.
            BigDecimal bd = new BigDecimal(Double.toString(megaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        } else if (teraByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gigaByte));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        BigDecimal bd = new BigDecimal(teraByte);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }

    /**
     * 复制单个文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Both streams are closed before the outer catch runs. Any failure, including a missing
        // source, returns false and may leave a partial copy at newPath.
        try {
            try (InputStream inStream = new FileInputStream(oldPath);//读入原文件
                 OutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                int byteread;
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it never returns 0.
                while ((byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String formatBytes(long size) {
        // One decimal place, rounded half-even; each branch below only formats values of at least
        // 1.
        DecimalFormat df = new DecimalFormat("###.0");
        double gb = (double) size / BYTES_PER_GB;
        if (gb >= 1) {
            return df.format(gb) + "G";
        }
        double mb = (double) size / BYTES_PER_MB;
        if (mb >= 1) {
            return df.format(mb) + "M";
        }
        double kb = (double) size / BYTES_PER_KB;
        // Example: 1536 bytes is 1.5 KB and returns "1.5K", while 1023 bytes falls through and
        // returns "1023B".
        if (kb >= 1) {
            return df.format(kb) + "K";
        }

        return size + "B";
    }
}
