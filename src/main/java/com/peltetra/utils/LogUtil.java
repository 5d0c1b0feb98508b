/*
 * Thin wrappers over android.util.Log at debug, info, verbose and error levels. Each passes the
 * message through String.valueOf, so a null message is logged as the text "null".
 */
package com.peltetra.utils;

import android.util.Log;

/**
 * SDK 日志，输出到 android.util.Log；不带 tag 的调用使用 TAG
 */
public class LogUtil {

    public static final String TAG = "zssdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
