package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the Umeng analytics agent (not served by any registry): page visits are kept in
 * memory only and nothing is sent.
 */
public class MobclickAgent {
    private static boolean catchUncaughtExceptions;
    private static final Deque<String> pages = new ArrayDeque<>();

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void onPageStart(String page) {
        pages.push(page);
    }

    public static void onPageEnd(String page) {
        pages.remove(page);
    }

    public static void onKillProcess(Context context) {
        pages.clear();
    }
}
