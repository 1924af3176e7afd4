package com.tortetec.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Drops Glide's cached images, so that a thumbnail that failed is fetched again.
 */
public class GlideCacheUtils {
    /** Glide keeps no per-URL index that can be removed, so its whole disk cache is cleared. */
    public static void deleteGlideCache(Context context, String url) {
        Context app = context.getApplicationContext();
        new Thread(() -> Glide.get(app).clearDiskCache()).start();
    }
}
