package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Maps (play-services-maps, served only by Google's repository): a map style in JSON.
 */
public class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return new MapStyleOptions(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure throws IllegalArgumentException here, where Google Maps throws
            // Resources.NotFoundException.
            throw new IllegalArgumentException("style not readable", e);
        }
    }

    public String getJson() {
        return json;
    }
}
