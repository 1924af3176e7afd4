package com.pelveren.android.base.logger;

/**
 * A destination of log lines, with the filter that decides which lines reach it.
 */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);

    /** Decides by priority and tag whether a line is logged. */
    interface Loggable {
        boolean isLoggable(int priority, String tag);
    }
}
