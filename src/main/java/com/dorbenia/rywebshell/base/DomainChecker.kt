/*
 * Finds a working server address by probing BASE_URL_LIST entries in order, one request at a time,
 * and recursing with the next index on error or timeout. The first success is stored in BASE_URL
 * and passed to the listener; if every entry fails, only a toast is shown and the listener is
 * never called.
 */
package com.dorbenia.rywebshell.base

import android.content.Context
import com.dorbenia.rywebshell.utils.LogUtil
import com.dorbenia.rywebshell.utils.toast
import com.peltetra.core.RequestCallBack
import com.peltetra.core.RequestManager

/**
 * 域名检测
 *
 */
object DomainChecker {

    fun checkDomain(context: Context, position: Int = 0, domainCheckListener: DomainCheckListener) {
        // With three URLs, position 3 ends the chain; an empty list fails at once.
        if (BASE_URL_LIST.size <= position) {
            "加载游戏失败,请尝试重新打开或联系客服.".toast()
            return
        }
        val currentUrl = BASE_URL_LIST[position]
        LogUtil.v("checkDomain: $currentUrl")
        RequestManager(context).checkDomain("$currentUrl/data/api/ApiH5Login.php", object : RequestCallBack {
            override fun onRequestSuccess(content: String) {
                LogUtil.v("onRequestSuccess: $content")
                BASE_URL = currentUrl
                domainCheckListener.onSuccess(currentUrl)
            }

            // 当前域名不可用时依次尝试下一个
            override fun onRequestError(errorMsg: String) {
                LogUtil.v("onRequestError: $errorMsg")
                checkDomain(context, position + 1, domainCheckListener)
            }

            override fun onRequestTimeout(errorMsg: String) {
                LogUtil.v("onRequestTimeout: $errorMsg")
                checkDomain(context, position + 1, domainCheckListener)
            }
        })
    }

    interface DomainCheckListener {
        fun onSuccess(url: String)
    }
}
