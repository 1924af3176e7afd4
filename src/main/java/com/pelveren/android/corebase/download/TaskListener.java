package com.pelveren.android.corebase.download;

/**
 * Progress and outcome of a download task, called on the main thread.
 */
public interface TaskListener {
    void onStart();

    void onProgress(long current, long total);

    void onPause();

    void onCancel();

    void onSuccess();

    void onFailure(Throwable error);
}
