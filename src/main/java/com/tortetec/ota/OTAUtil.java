package com.tortetec.ota;

/**
 * Flags of the firmware upgrade flow shared between screens.
 */
public class OTAUtil {
    /** The upgrade offer has already been shown while offline. */
    public static boolean isRedSpotsDialogOffline = false;
    public static boolean isUpgrade = false;
    public static boolean UPLOAD_OK = false;
    public static boolean isOTATest = false;
}
