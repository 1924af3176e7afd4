/*
 * Sends log lines to Logcat; a Builder sets an optional filter and the tag used when a line comes
 * without one.
 */
package com.pelveren.android.base.logger;

import android.util.Log;

/**
 * Writes accepted lines to Logcat.
 */
public class AndroidLogAdapter implements LogAdapter {
    private final Loggable loggable;
    private final String tag;

    private AndroidLogAdapter(Builder builder) {
        loggable = builder.loggable;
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
    public void log(int priority, String tag, String message) {
        // A null tag from the caller falls back to the builder's tag, which is "Logger" unless
        // changed.
        Log.println(priority, tag != null ? tag : this.tag, message);
    }

    public static final class Builder {
        private Loggable loggable;
        private String tag = "Logger";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public AndroidLogAdapter build() {
            return new AndroidLogAdapter(this);
        }
    }
}
