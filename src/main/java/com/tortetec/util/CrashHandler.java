/*
 * init installs this object as the default uncaught-exception handler and remembers the previous
 * one. On a crash it writes the thread name and stack trace to a file named by local time in the
 * crash folder. It then hands the error to the previous handler.
 */
package com.tortetec.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/ before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private File folder;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any crash, since uncaughtException uses folder, which stays null until this
     * sets it.
     */
    public void init(Context context) {
        folder = new File(context.getFilesDir(), "crash");
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        folder.mkdirs();
        // Two crashes in the same second get the same name, and FileWriter overwrites the earlier
        // file.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, name)))) {
            out.println(thread.getName());
            error.printStackTrace(out);
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
        }
        // When init found no earlier handler, nothing further handles the error.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }
}
