package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK (not served by any registry): records the privacy consent and the coordinate type; there is no map service behind it.
 */
public class SDKInitializer {
    private static boolean agreed;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context context) {
        if (!agreed) {
            throw new IllegalStateException("privacy not agreed");
        }
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
