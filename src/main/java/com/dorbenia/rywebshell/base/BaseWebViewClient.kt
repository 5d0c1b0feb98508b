/*
 * Both shouldOverrideUrlLoading overloads, the request form and the older string form, apply the
 * same rule. They return false for http and https, so the WebView loads those in place. They
 * return true for any other scheme, which stops the load, and nothing here handles such links
 * further. onReceivedError only adds a log line after the default handling.
 */
package com.dorbenia.rywebshell.base

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorbenia.rywebshell.utils.LogUtil

/**
 * WebView 的页面跳转与出错处理：http(s) 页面留在本 WebView 内打开
 */
open class BaseWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return !isWebUrl(request.url.toString())
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return !isWebUrl(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        LogUtil.e("onReceivedError: ${request.url} ${error.errorCode} ${error.description}")
    }

    /** http(s) 交给 WebView 自己加载，其它协议(intent:// 等)不处理 */
    private fun isWebUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }
}
