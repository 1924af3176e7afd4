package com.pelveren.xplayer.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's device facts.
 */
public class Util {
    /** Manufacturer and model of this phone, which the player reports with its errors. */
    public static final List<String> MODELS = new ArrayList<>();

    public static void setModelList() {
        MODELS.clear();
        MODELS.add(Build.MANUFACTURER + " " + Build.MODEL);
    }
}
