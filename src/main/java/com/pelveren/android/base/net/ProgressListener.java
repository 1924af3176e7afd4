package com.pelveren.android.base.net;

/**
 * Progress of a download written to a file.
 */
public interface ProgressListener {
    void onStart();

    void onProgress(long read, long length, boolean done);

    void onError(Throwable error);
}
