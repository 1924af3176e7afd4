/*
 * Turns a byte count into short text with a unit suffix. It divides by 1024 while the value is
 * above 900, moving from B up to at most PB, then prints with fewer decimals as the number grows.
 */
package com.tortetec.util;

import java.util.Locale;

public class FileSizeFormatter {
    public static String formatFileSize(long size) {
        return formatFileSize(size, false, Locale.US);
    }

    public static String formatFileSize(long size, Locale local) {
        return formatFileSize(size, false, local);
    }

    private static String formatFileSize(
            long number, boolean useShortSymbols, Locale locale) {
        float result = number;
        String suffix = "B";

        // Each step divides only while the value is still above 900. For 1,000,000 bytes this
        // gives 976.56KB, then 0.95MB; 500 stays 500B.
        if (result > 900) {
            suffix = "KB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = "MB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = "GB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = "TB";
            result = result / 1024;
        }
        if (result > 900) {
            suffix = "PB";
            result = result / 1024;
        }

        String value;
        // Both public overloads pass useShortSymbols as false, so values below 100 keep two
        // decimals and values from 100 up get none. Negative input lands in the first branch, so
        // -5 prints as -5.00B.
        if (result < 1) {
            value = String.format(locale, "%.2f", result);
        } else if (result < 10) {
            if (useShortSymbols) {
                value = String.format(locale, "%.1f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else if (result < 100) {
            if (useShortSymbols) {
                value = String.format(locale, "%.0f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else {
            value = String.format(locale, "%.0f", result);
        }
        return String.format("%s%s", value, suffix);
    }
}
