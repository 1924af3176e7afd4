/*
 * Steps the main looper in 16 ms frames, drawing the window's decor view after each, for as many
 * frames as asked.
 */
package com.tortetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

/**
 * Test helper: lets animations that advance on drawing (like a drawer sliding open) run.
 */
final class Screens {
    static void runFrames(Activity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        // The canvas is at least 1 × 1, because createBitmap refuses a zero size before the decor
        // is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
