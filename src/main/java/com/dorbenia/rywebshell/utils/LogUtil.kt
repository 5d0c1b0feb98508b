/*
 * Thin wrappers over android.util.Log for four levels; each passes the message unchanged with TAG.
 */
package com.dorbenia.rywebshell.utils

import android.util.Log

/**
 * 壳层日志，统一 tag。Java 中以 LogUtil.INSTANCE.d(...) 调用
 */
object LogUtil {

    private const val TAG = "RyWebShell"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun v(msg: String) {
        Log.v(TAG, msg)
    }
}
