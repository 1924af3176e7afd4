package com.tortetec.model;

import android.os.Handler;
import android.os.Looper;

import com.tortetec.WifiCommand;
import com.tortetec.util.ParseResult;

import java.net.URI;

/**
 * Copies files on the camera from its internal storage to its card: starts a copy and polls its
 * progress once a second, reporting on the main thread until 100 % or an error code (9949 no file,
 * 9950 no card, 9951 write error, 9952 card full).
 */
public class CopyModel {
    public static final int CMD_START_COPY = 9960;
    public static final int CMD_COPY_PROGRESS = 9961;
    private static final long POLL_MS = 1000;
    private static final CopyModel INSTANCE = new CopyModel();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile TaskListener listener;
    private volatile boolean polling;

    public interface TaskListener {
        void onProgress(int progress);

        void onError(int error);
    }

    public static CopyModel getInstance() {
        return INSTANCE;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public void removeCallback() {
        listener = null;
        polling = false;
    }

    /** Asks the camera to copy the file at the url; an empty url leaves a running copy as it is. */
    public void startCopy(String url) {
        if (url == null || url.isEmpty()) return;
        new Thread(() -> {
            String path = URI.create(url).getPath();
            report(WifiCommand.parse(WifiCommand.excute(WifiCommand.baseUrl() + CMD_START_COPY + "&str=" + path)), false);
        }).start();
    }

    /** Polls the copy's progress until it ends. */
    public void qrySchedule() {
        if (polling) return;
        polling = true;
        new Thread(() -> {
            while (polling) {
                ParseResult r = WifiCommand.parse(WifiCommand.excute(WifiCommand.baseUrl() + CMD_COPY_PROGRESS));
                report(r, true);
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private void report(ParseResult r, boolean progress) {
        TaskListener l = listener;
        if (r == null || l == null) return;
        String status = r.getStatus();
        if (!"0".equals(status)) {
            polling = false;
            int code = Integer.parseInt(status);
            main.post(() -> l.onError(code));
        } else if (progress && r.getValue() != null) {
            int percent = Integer.parseInt(r.getValue());
            if (percent >= 100) polling = false;
            main.post(() -> l.onProgress(percent));
        }
    }
}
