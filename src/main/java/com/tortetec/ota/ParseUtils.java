package com.tortetec.ota;

import com.tortetec.ota.cloud.OtaDevinfo;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.OtaPreferences;

/**
 * Firmware helpers of the old upgrade protocol: dates, the camera's version string and the check
 * sum sent with an upload.
 */
public class ParseUtils {
    /** Company and region of cameras that report only their firmware version. */
    public static final String LOCAL_COMPANY = "HFK";
    public static final String LOCAL_LOCALE = "DF";

    /** Milliseconds since 1970 of a yyyyMMdd date, as text; "0" for a date that does not parse. */
    public static String getTimeStamp(String yyyyMMdd) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(yyyyMMdd).getTime());
        } catch (ParseException | NullPointerException e) {
            return "0";
        }
    }

    /**
     * Reads a firmware version such as "HM602-2020-02-10-V1.4" (product, build date, version),
     * stores the build date as "date" and returns the device it names; null when it does not parse.
     */
    public static OtaDevinfo saveLocalOTAData(String fwVersion) {
        if (fwVersion == null) return null;
        String[] parts = fwVersion.split("-");
        if (parts.length < 5) return null;
        OtaDevinfo info = new OtaDevinfo();
        info.setProductName(parts[0]);
        info.setCompanyName(LOCAL_COMPANY);
        info.setLocale(LOCAL_LOCALE);
        String version = parts[parts.length - 1];
        info.setBuildVersion(version.startsWith("V") || version.startsWith("v") ? version.substring(1) : version);
        OtaPreferences.getInstance().putString("date", getTimeStamp(parts[1] + parts[2] + parts[3]));
        return info;
    }

    /** XOR of all the file's bytes as two upper-case hex digits. */
    public static String getFileBCC(String path) throws IOException {
        int x = 0;
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++) x ^= buf[i] & 0xFF;
            }
        }
        return String.format(Locale.ROOT, "%02X", x);
    }

    /** The camera model the older upgrade screen stored as "device". */
    public static String getLocalDevice() {
        return OtaPreferences.getInstance().getString("device");
    }

    /** Where the older upgrade screen keeps the firmware for that model: its checked name. */
    public static String getLocalUpdateFileUrl() {
        String device = getLocalDevice();
        return Util.path + device + File.separator + OtaPreferences.getInstance().getString(device + "checkName");
    }

    public static boolean checkLocalFileExists() {
        return new File(getLocalUpdateFileUrl()).isFile();
    }
}
