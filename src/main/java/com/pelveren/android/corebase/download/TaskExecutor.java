/*
 * Hands runnables either to the main thread, through a Handler on the main Looper, or to a shared
 * cached thread pool; Task sends every listener callback through the main path.
 */
package com.pelveren.android.corebase.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    // 投递到主线程执行
    static public void runOnMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    static public void runInBackground(Runnable runnable) {
        if (backgroundExecutor != null) {
            backgroundExecutor.execute(runnable);
        }
    }

}
