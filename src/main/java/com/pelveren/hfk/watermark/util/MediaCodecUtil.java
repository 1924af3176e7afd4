/*
 * Decides whether this device can decode a codec given by a short name. A fixed map turns the name
 * into a MIME type, and isMediaCodecSupported requires API level 19 or higher plus at least one
 * decoder listed by MediaCodecList for that type. Two further checks match the device's
 * manufacturer and model exactly against fixed pairs. The decoder check never consults those
 * lists, so callers combine the results themselves.
 */
package com.pelveren.hfk.watermark.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MediaCodecUtil {
    private static final String TAG = "MediaCodecUtil";
    /**
     * Keys are case-sensitive short names: "h264" gives "video/avc", while "H264" or any unlisted
     * name gives null.
     */
    private static Map<String, String> MAPED_MIMETYPE = new HashMap<String, String>();

    static {
        MAPED_MIMETYPE.put("h264", "video/avc");
        MAPED_MIMETYPE.put("hevc", "video/hevc");
        MAPED_MIMETYPE.put("mpeg4", "video/mp4v-es");
        MAPED_MIMETYPE.put("wmv3", "video/x-ms-wmv");
        MAPED_MIMETYPE.put("vp9", "video/x-vnd.on2.vp9");
    }

    public static String getCodecMimeType(String codecName) {
        return MAPED_MIMETYPE.get(codecName);
    }

    public static boolean isMediaCodecSupported(String codecName) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.e(TAG, "phone's manufacturer: " + manufacturer + ", model: " + model);
        // The && short-circuits, so below API 19 the codec list is never queried.
        Boolean result = Build.VERSION.SDK_INT >= 19
                && MediaCodecUtil.IsMimeTypeInSupportedList(codecName);
        return result;
    }

    /**
     * Each branch needs both strings to match exactly, case included, since compareTo returns 0
     * only for equal strings; a listed manufacturer with another model returns false.
     */
    public static boolean IsInAndriodHardwareBlacklist() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Boolean result = false;

        if (manufacturer.compareTo("Meizu") == 0 && model.compareTo("m2") == 0) {
            result = true;
        } else if (manufacturer.compareTo("Meizu") == 0
                && model.compareTo("M351") == 0) {
            result = true;
        } else if (manufacturer.compareTo("HUAWEI") == 0
                && model.compareTo("SUR-TL01H") == 0) {
            result = true;
        } else if (manufacturer.compareTo("Xiaomi") == 0
                && model.compareTo("MI 4W") == 0) {
            result = true;
        } else if (manufacturer.compareTo("HUAWEI") == 0
                && model.compareTo("HUAWEI TAG-AL00") == 0) {
            result = true;
        } else if (manufacturer.compareTo("samsung") == 0
                && model.compareTo("SM-G9250") == 0) {
            result = true;
        } else if (manufacturer.compareTo("Coolpad") == 0
                && model.compareTo("Coolpad 8720L") == 0) {
            result = true;
        } else if (manufacturer.compareTo("samsung") == 0
                && model.compareTo("GT-I9500") == 0) {
            result = true;
        } else if (manufacturer.compareTo("BBK") == 0
                && model.compareTo("vivo X5L") == 0) {
            result = true;
        }

        return result;
    }

    /**
     * Uses the same exact, case-sensitive matching as the blacklist, over two pairs.
     */
    public static boolean IsInAndriodHardwareWhitelist() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Boolean result = false;

        if (manufacturer.compareTo("samsung") == 0 && model.compareTo("GT-I9152") == 0) {
            result = true;
        } else if (manufacturer.compareTo("HUAWEI") == 0 && model.compareTo("HUAWEI P6-C00") == 0) {
            result = true;
        }
        return result;
    }

    public static boolean IsMimeTypeInSupportedList(String codecName) {
        boolean result = false;
        String mimetype = MAPED_MIMETYPE.get(codecName);
        // Unknown names stop here with false, because there is no type to compare against.
        if (TextUtils.isEmpty(mimetype)) {
            Log.e(TAG, "Can not find mimetype from MAPS!");
            return result;
        }

        // From Lollipop on, the list is built with REGULAR_CODECS, which enumerates codecs suited
        // to regular buffer-to-buffer use; earlier releases only offer the static count-and-index
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecInfos = mediaCodecList.getCodecInfos();
            for (int j = 0; j < mediaCodecInfos.length; j++) {
                MediaCodecInfo codecInfo = mediaCodecInfos[j];

                // Encoders are skipped because only decoding matters here; the loops never stop at
                // a match, so every matching decoder is logged and result stays true once set.
                if (!codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int i = 0; i < types.length; i++) {

                        if (mimetype.equalsIgnoreCase(types[i])) {
                            Log.i(TAG, "we have supported mimetype = " + codecInfo.getName() + " : " + types[i]);
                            result = true;
                        }
                    }
                }
            }
        } else {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int j = 0; j < numCodecs; j++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);

                if (!codecInfo.isEncoder()) {
                    String[] types = codecInfo.getSupportedTypes();
                    for (int i = 0; i < types.length; i++) {
                        if (mimetype.equalsIgnoreCase(types[i])) {
                            Log.i(TAG, "we have supported mimetype = " + codecInfo.getName() + " : " + types[i]);
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

}
