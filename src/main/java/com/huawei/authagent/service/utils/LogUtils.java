package com.huawei.authagent.service.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so the agent logs through one place.
 */
public final class LogUtils {
    private LogUtils() {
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
}
