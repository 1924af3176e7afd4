/*
 * Runs a countdown on the main looper. show cancels any running tick and starts a Runnable that
 * reposts itself, and stopRun cancels it. Both post to the main thread, so tick is only ever
 * touched there.
 */
package com.tortetec.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down once a second in a TextView as HH:MM:SS, ending at 00:00:00. Callable from any
 * thread.
 */
public class CountdownUtils {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void show(long seconds, TextView view) {
        handler.post(() -> {
            stop();
            tick = new Runnable() {
                long left = Math.max(0, seconds);

                @Override
                public void run() {
                    // 3725 seconds shows as 01:02:05.
                    view.setText(String.format(Locale.ROOT, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
                    // The zero frame is drawn first, and then no further post is made.
                    if (left-- > 0) handler.postDelayed(this, 1000);
                }
            };
            tick.run();
        });
    }

    public void stopRun() {
        handler.post(this::stop);
    }

    private void stop() {
        if (tick != null) handler.removeCallbacks(tick);
        tick = null;
    }
}
