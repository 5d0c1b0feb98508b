/*
 * Every read and write goes straight to MMKV, with no cached copy. Absent keys read as true for
 * FIRST_OPEN and false for IS_LOGGED.
 */
package com.dorbenia.rywebshell.utils

import com.dorbenia.rywebshell.base.KeyHelper
import com.tencent.mmkv.MMKV

/**
 * 持久化的开关，存在 MMKV 默认实例里（MainPresenter.init 先调用 MMKV.initialize）。
 */
object SpUtil {

    /** 首次打开：同意协议之前一直为 true。 */
    var FIRST_OPEN: Boolean
        get() = MMKV.defaultMMKV().decodeBool(KeyHelper.FIRST_OPEN, true)
        set(value) {
            MMKV.defaultMMKV().encode(KeyHelper.FIRST_OPEN, value)
        }

    /** 页面通知登录成功后为 true。 */
    var IS_LOGGED: Boolean
        get() = MMKV.defaultMMKV().decodeBool(KeyHelper.IS_LOGGED, false)
        set(value) {
            MMKV.defaultMMKV().encode(KeyHelper.IS_LOGGED, value)
        }
}
