package com.tortetec.nvtkit;

import com.tortetec.util.Util;

/**
 * The camera commands under the older facade's argument forms; everything else is
 * com.tortetec.WifiCommand's.
 */
public class WifiCommand extends com.tortetec.WifiCommand {

    public static String format(String storage) {
        return format(Integer.parseInt(storage));
    }

    public static String disk_free_space() {
        return disk_free_space(1);
    }

    public static String get_card_status() {
        return get_card_status(Util.hasCopyFuntion ? "9947" : "3024");
    }

    public static String movie_hdr(boolean on) {
        return movie_hdr(on ? 1 : 0);
    }

    public static String setMoviePipStyle(int style) {
        return setMoviePipStyle(String.valueOf(style));
    }

    /** Tells the camera the live view is being watched, so it keeps the session open. */
    public static void isAlive() {
        heartbeat();
    }
}
