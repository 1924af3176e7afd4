package com.pelveren.android.base.logger;

import android.util.Log;

/**
 * Writes accepted lines to Logcat.
 */
public class AndroidLogAdapter implements LogAdapter {
    private final Loggable loggable;

    private AndroidLogAdapter(Builder builder) {
        loggable = builder.loggable;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return loggable == null || loggable.isLoggable(priority, tag);
    }

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? "Logger" : tag, message);
    }

    public static final class Builder {
        private Loggable loggable;

        public Builder loggable(Loggable loggable) {
            this.loggable = loggable;
            return this;
        }

        public AndroidLogAdapter build() {
            return new AndroidLogAdapter(this);
        }
    }
}
