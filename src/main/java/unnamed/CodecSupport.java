/*
 * Answers whether this device can use hardware media codecs. A static table maps short codec
 * keywords to MIME types, and hasCodec scans the platform's regular codec list for an encoder or
 * decoder reporting that type. isDeviceAllowed checks the manufacturer and model against two
 * hard-coded lists. isEnabled returns true unconditionally.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public final class CodecSupport {
    /**
     * Filled once in the static initializer; keys are lower case and lookups are case-sensitive,
     * so "H264" finds nothing.
     */
    private static Map<String, String> mimeTypes = new HashMap();

    /**
     * compareTo(...) == 0 acts as exact, case-sensitive string equality; returns true for any of
     * the nine manufacturer and model pairs listed.
     */
    private static boolean isBlockedDeviceA() {
        String company = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The outer test is negated: the first listed pair lands in the else branch and returns
        // true, and every other pair falls through the chain below.
        if (company.compareTo("Meizu") != 0 || model.compareTo("m2") != 0) {
            if (company.compareTo("Meizu") == 0 && model.compareTo("M351") == 0) {
                return true;
            } else if (company.compareTo("HUAWEI") == 0 && model.compareTo("SUR-TL01H") == 0) {
                return true;
            } else if (company.compareTo("Xiaomi") == 0 && model.compareTo("MI 4W") == 0) {
                return true;
            } else if (company.compareTo("HUAWEI") == 0 && model.compareTo("HUAWEI TAG-AL00") == 0) {
                return true;
            } else if (company.compareTo("samsung") == 0 && model.compareTo("SM-G9250") == 0) {
                return true;
            } else if (company.compareTo("Coolpad") == 0 && model.compareTo("Coolpad 8720L") == 0) {
                return true;
            } else if (company.compareTo("samsung") == 0 && model.compareTo("GT-I9500") == 0) {
                return true;
            } else {
                return company.compareTo("BBK") == 0 && model.compareTo("vivo X5L") == 0;
            }
        } else {
            return true;
        }
    }

    private static boolean isBlockedDeviceB() {
        String company = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (company.compareTo("samsung") == 0 && model.compareTo("GT-I9152") == 0) {
            return true;
        } else if (company.compareTo("HUAWEI") == 0 && model.compareTo("HUAWEI P6-C00") == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The second list is checked first and wins: a device on it is allowed even if it also matched
     * the first list. Otherwise a device on the first list is refused and every other device is
     * allowed.
     */
    public static boolean isDeviceAllowed() {
        boolean deviceB = isBlockedDeviceB();

        if (deviceB) {
            return true;
        }

        boolean deviceA = isBlockedDeviceA();

        if (deviceA) {
            return false;
        }

        return true;
    }

    public static boolean hasCodec(String keyword, boolean encoder) {
        String mimeType = mimeTypes.get(keyword);
        // Unknown keywords log an error and report no support without querying the codec list.
        if (TextUtils.isEmpty(mimeType)) {
            Logger.t("Media2").e("can not find mimetype from maps");
            return false;
        }

        MediaCodecInfo[] codecInfos;
        int i;
        // The loop never stops early, so every codec that matches is logged before the result is
        // returned.
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        codecInfos = codecList.getCodecInfos();
        boolean support = false;

        for (i = 0; i < codecInfos.length; i++) {
            // Only encoders are compared when encoder is true, and only decoders when it is false.
            if (codecInfos[i].isEncoder() == encoder) {
                String[] types = codecInfos[i].getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    // Case-insensitive match against each type the codec reports, so the literal
                    // "video/x-ms-wmv" below also matches differently cased names.
                    if (mimeType.equalsIgnoreCase(types[j])) {
                        Logger.t("Media2").i("support mimetype %s : %s", codecInfos[i].getName(), types[j]);
                        support = true;
                    }
                }
            }
        }
        return support;
    }

    public static String getMimeType(String type) {
        return mimeTypes.get(type);
    }

    public static boolean isEnabled() {
        return true;
    }

    static {
        mimeTypes.put("h264", MediaFormat.MIMETYPE_VIDEO_AVC);
        mimeTypes.put("avc", MediaFormat.MIMETYPE_VIDEO_AVC);
        mimeTypes.put("h265", MediaFormat.MIMETYPE_VIDEO_HEVC);
        mimeTypes.put("hevc", MediaFormat.MIMETYPE_VIDEO_HEVC);
        mimeTypes.put("mpeg4", MediaFormat.MIMETYPE_VIDEO_MPEG4);
        mimeTypes.put("wmv3", "video/x-ms-wmv");
        mimeTypes.put("vp9", MediaFormat.MIMETYPE_VIDEO_VP9);
    }
}
