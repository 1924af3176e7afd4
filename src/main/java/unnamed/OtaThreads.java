/*
 * Gives two static entry points: runInBackground hands work to a shared cached thread pool, and
 * postToMain queues work on a main-looper Handler created when the class loads.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OtaThreads {
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    static {
        Looper mainLooper = Looper.getMainLooper();
        mainHandler = new Handler(mainLooper);
    }

    public static void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        if (executor != null) {
            executor.execute(runnable);
        }
    }
}
