/*
 * Logs every page console message through LogUtil.d with its source and line, and returns true so
 * the message counts as handled by the client.
 */
package com.dorbenia.rywebshell.base

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.dorbenia.rywebshell.utils.LogUtil

/**
 * WebView 的 chrome 回调：把页面控制台输出写进日志
 */
open class BaseWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        LogUtil.d("console: ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        return true
    }
}
