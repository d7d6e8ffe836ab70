/*
 * Each method passes its tag and message unchanged to the matching android.util.Log level. The
 * three-argument e also hands over the exception, so its stack trace is logged.
 */
package com.alneza.ad.util;

import android.util.Log;

/**
 * 广告库日志工具，转发到 android.util.Log
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
