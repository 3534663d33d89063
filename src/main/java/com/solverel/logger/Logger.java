/*
 * The flag is read on every call, so setShowLog affects the very next message. Both levels pass
 * the tag and message through to the platform log unchanged.
 */
package com.solverel.logger;

import android.util.Log;

import com.solverel.WAMS;

/**
 * Writes to android.util.Log only while WAMS.getInstance().isShowLog() is true.
 */
public class Logger {

    public static void info(String tag, String msg) {
        if (WAMS.getInstance().isShowLog()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (WAMS.getInstance().isShowLog()) {
            Log.w(tag, msg);
        }
    }
}
