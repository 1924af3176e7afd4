/*
 * Pulls frames from a local video file, one per second of its length, on a background task and
 * passes each one, scaled down, to a listener. The retriever field also acts as a run token: the
 * task locks on the retriever it started with and stops once the field no longer points to it,
 * which is how cancel ends a run. Only one run can be active, because running blocks new calls
 * until the run finishes or is cancelled.
 */
package com.pelveren.media2.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import unnamed.FileUtils2;
import unnamed.TaskExecutor;

public class FrameExtractor {
    private static final String TAG = "FrameExtractor";

    private volatile MediaMetadataRetriever retriever = null;
    private volatile boolean running = false;

    public void getFrame(String url, FrameListener listener) {
        if (!FileUtils2.isExistingFile(url) || listener == null) {
            return;
        }

        // A call while a run is in progress returns at once, and its listener is never called.
        if (running) {
            return;
        }
        running = true;
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
        } catch (RuntimeException e) {
            // State is restored before rethrowing, so the extractor can be used again.
            releaseRetriever();
            retriever = null;
            running = false;
            throw e;
        }

        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Without a duration the frames can't be stepped, so the run ends here and the listener is
        // never called.
        if (TextUtils.isEmpty(duration)) {
            releaseRetriever();
            retriever = null;
            running = false;
            return;
        }

        final MediaMetadataRetriever current = retriever;
        TaskExecutor.submit(new TaskExecutor.Task(TAG, "") {
            @Override
            public void execute() {
                // The duration is in milliseconds: "4500" gives i = 0, 1000, 2000, 3000, 4000,
                // which is 5 frames at 0 to 4 seconds.
                long value = Long.parseLong(duration);
                // one frame per second, timestamps in microseconds
                for (long i = 0; i < value; i += 1000) {
                    Bitmap bitmap;
                    synchronized (current) {
                        // cancel has released or replaced the retriever, so the task stops before
                        // reading from it.
                        if (retriever != current) {
                            return;
                        }
                        bitmap = current.getFrameAtTime(i * 1000);
                    }
                    // Width is divided by 4 and height by 2, so 1920x1080 becomes 480x540. The
                    // listener is called on the task's thread.
                    Bitmap result = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 2, false);
                    bitmap.recycle();
                    listener.onAvailable(result);
                }
                synchronized (current) {
                    if (retriever == current) {
                        releaseRetriever();
                        retriever = null;
                        running = false;
                    }
                }

            }
        });
    }

    /**
     * Releasing under the retriever's lock lets a frame read that is in progress finish first;
     * after that the task sees the change and exits. Queued tasks with this TAG are also
     * cancelled.
     */
    public void cancel() {
        MediaMetadataRetriever current = retriever;
        if (current != null) {
            synchronized (current) {
                if (retriever == current) {
                    releaseRetriever();
                    retriever = null;
                }
            }
        }
        TaskExecutor.cancelByTag(TAG);
        running = false;
    }

    private static boolean isSupported() {
        return true;
    }

    public interface FrameListener {
        void onAvailable(Bitmap bitmap);
    }

    /** Releases the retriever; from Android 10 release may throw, which changes nothing here. */
    private void releaseRetriever() {
        try {
            retriever.release();
        } catch (java.io.IOException ignored) {
        }
    }
}
