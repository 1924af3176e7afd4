/*
 * Fans each formatted line out to a static list of adapters, and each adapter decides for itself
 * whether to take it. Callers get a Printer bound to a tag through t, or use e for an error line
 * with no tag; adapters can be added or cleared at any time.
 */
package com.pelveren.android.base.logger;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged logging to every added adapter that accepts the line.
 */
public final class Logger {
    /**
     * CopyOnWriteArrayList lets adapters change while another thread loops over them in log, which
     * walks a snapshot.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void clearLogAdapters() {
        adapters.clear();
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void e(String message, Object... args) {
        // A null tag lets each adapter use its own default tag.
        t(null).e(message, args);
    }

    /** Logs lines under one tag. */
    public static final class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) { log(Log.DEBUG, null, message, args); }
        public void i(String message, Object... args) { log(Log.INFO, null, message, args); }
        public void w(String message, Object... args) { log(Log.WARN, null, message, args); }
        public void e(String message, Object... args) { log(Log.ERROR, null, message, args); }
        public void e(Throwable error, String message, Object... args) { log(Log.ERROR, error, message, args); }

        private void log(int priority, Throwable error, String message, Object... args) {
            // Formatting happens only when args are given, so a message containing a literal %
            // with no args is logged unchanged; a null message becomes empty.
            String text = message == null ? "" : (args.length == 0 ? message : String.format(Locale.ROOT, message, args));
            if (error != null) text += " : " + Log.getStackTraceString(error);
            for (LogAdapter adapter : adapters) {
                if (adapter.isLoggable(priority, tag)) adapter.log(priority, tag, text);
            }
        }
    }
}
