/*
 * Writes log lines as plain text to one file per day and tag inside a folder; a Builder sets the
 * filter, the folder and the file tag. Each call opens the file in append mode, writes one line
 * and closes it again.
 */
package com.pelveren.android.base.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends accepted lines to a daily file in the log folder.
 */
public class DiskLogAdapter implements LogAdapter {
    private final Loggable loggable;
    private final String folder;
    private final String tag;

    private DiskLogAdapter(Builder builder) {
        loggable = builder.loggable;
        folder = builder.folder;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // With no filter set, every line is accepted.
        return loggable == null || loggable.isLoggable(priority, tag);
    }

    @Override
    public synchronized void log(int priority, String lineTag, String message) {
        Date now = new Date();
        File dir = new File(folder);
        // Creates the folder and its parents when they are absent; if that fails, opening the file
        // throws and the line is dropped.
        dir.mkdirs();
        // The day and the time stamp come from the same Date, so a line written just before
        // midnight still goes to the file of its own day; names take the form tag_yyyyMMdd.log.
        File file = new File(dir, tag + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + ".log");
        try (FileWriter out = new FileWriter(file, true)) {
            // Line format is time with milliseconds, numeric priority (6 for Log.ERROR), tag,
            // colon and message; write failures are swallowed, so logging never throws.
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT).format(now) + " " + priority + " "
                    + (lineTag == null ? tag : lineTag) + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }

    public static final class Builder {
        private Loggable loggable;
        private String folder;
        private String tag = "logger";

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder logFolderPath(String folder) {
            this.folder = folder;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public DiskLogAdapter build() {
            return new DiskLogAdapter(this);
        }
    }
}
