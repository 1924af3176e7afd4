/*
 * Static helpers that hash a file to an MD5 hex string, compare dotted version strings
 * numerically, and test bit flags. An unreadable file gives an empty string rather than an
 * exception, and an empty or non-numeric version part counts as zero.
 */
package unnamed;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OtaUtils {
    public static String md5File(String filePath) {
        try (InputStream inputStream = new FileInputStream(filePath)) {
            byte[] buffer = new byte[1024];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                // Reads 1024-byte chunks until read returns -1; a zero-length read adds nothing to
                // the digest.
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            inputStream.close();
            return toHexString(md5.digest());
        } catch (NoSuchAlgorithmException ignored) {
        } catch (IOException e) {
        }
        // Reached when the file can't be opened or read, or when MD5 is unavailable, so callers
        // see an empty string instead of an exception.
        return OtaConstants.EMPTY_STRING;
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to keep
            // the zero pad: byte 0x0A becomes 0x10A, then "10a", then "0a".
            sb.append(Integer.toString((b[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Strips spaces, splits on dots and compares the parts as ints from left to right. For
     * "1.2.10" vs "1.2.9" the parts match until 10 > 9, so the result is true. zeroOk decides
     * equal versions: "1.2" vs "1.2.0" returns zeroOk, because the extra old part is 0.
     */
    public static boolean isVersionNewer(String newVersion, String oldVersion, boolean zeroOk) {
        newVersion = newVersion.replace(" ", "");
        oldVersion = oldVersion.replace(" ", "");
        String[] newVersionArr = newVersion.split("\\.");
        String[] oldVersionArr = oldVersion.split("\\.");
        int sameNum = 0;
        int newNum;
        int oldNum;
        for (int i = 0; i < newVersionArr.length; i++) {
            // When the new version has more parts, any remaining part above 0 makes it newer:
            // "1.2.1" vs "1.2" is true, while "1.2.0" vs "1.2" returns zeroOk.
            if (oldVersionArr.length - 1 < i) {
                for (int j = i; j < newVersionArr.length; j++) {
                    String newVer = newVersionArr[j].trim();
                    if (TextUtils.isEmpty(newVer)) {
                        newVer = "0";
                    }
                    try {
                        if (Integer.parseInt(newVer) > 0) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return zeroOk;
            }
            String newVer = newVersionArr[i].trim();
            String oldVer = oldVersionArr[i].trim();
            if (TextUtils.isEmpty(newVer)) {
                newVer = "0";
            }
            if (TextUtils.isEmpty(oldVer)) {
                oldVer = "0";
            }
            try {
                newNum = Integer.parseInt(newVer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                newNum = 0;
            }
            try {
                oldNum = Integer.parseInt(oldVer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                oldNum = 0;
            }
            if (newNum != oldNum) {
                return newNum > oldNum;
            } else {
                sameNum++;
            }
        }
        if (oldVersionArr.length > newVersionArr.length) {
            // only the extra parts of the old version are checked
            for (int j = newVersionArr.length; j < oldVersionArr.length; j++) {
                String oldVer = oldVersionArr[j].trim();
                if (TextUtils.isEmpty(oldVer)) {
                    oldVer = "0";
                }
                try {
                    oldNum = Integer.parseInt(oldVer);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    oldNum = 0;
                }
                // An extra nonzero old part means the old version is newer: "1.2" vs "1.2.3" is
                // false.
                if (oldNum > 0) {
                    return false;
                }
            }
        }
        // Reached only when all shared parts matched, so sameNum equals the shared length and the
        // result is just zeroOk.
        return zeroOk && sameNum >= Math.min(newVersionArr.length, oldVersionArr.length);
    }

    /**
     * check the flag status
     *
     * @return true has the flag status, false not the flag status
     */
    public static boolean hasFlag(int flag, int item) {
        // True when any bit of item is also set in flag: flag 0b0110 with item 0b0010 gives true,
        // and item 0 always gives false.
        return (flag & item) != 0;
    }
}
