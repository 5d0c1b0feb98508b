/*
 * start parks the callback in the companion's single slot and launches the activity with the URL
 * as an extra. onCreate turns on JavaScript and DOM storage, attaches the shell's WebView clients
 * and loads the URL, or "" when the extra is missing. onDestroy releases the WebView first and
 * hands over the parked callback only when the activity is finishing. A second start before the
 * first page closes replaces the earlier callback, and that earlier one then never runs.
 */
package com.dorbenia.rywebshell.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.dorbenia.rywebshell.base.BaseWebChromeClient
import com.dorbenia.rywebshell.base.BaseWebViewClient
import com.dorbenia.rywebshell.utils.LogUtil
import com.dorbenia.rywebshell.utils.getLayoutId
import com.dorbenia.rywebshell.utils.getViewId

/**
 * 小游戏 H5 页面。用户离开页面（返回或关闭）时执行 start 传入的回调一次。
 */
class H5MiniGameActivity : Activity() {

    companion object {
        private const val EXTRA_URL = "extra_url"

        /** 等待页面关闭的回调，同一时间只保留一个 */
        private var pendingOnClose: (() -> Unit)? = null

        fun start(activity: Activity, url: String, onClose: () -> Unit) {
            pendingOnClose = onClose
            val intent = Intent(activity, H5MiniGameActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId("ry_activity_h5_mini_game"))
        webView = findViewById<WebView>(getViewId("web_view_mini_game"))!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = BaseWebViewClient()
        webView.webChromeClient = BaseWebChromeClient()
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        LogUtil.i("H5MiniGameActivity Loading: $url")
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // Guards a destroy where onCreate never reached the webView assignment.
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
        // 仅在真正关闭时回调，配置变化重建不算离开
        if (isFinishing) {
            // The slot is cleared before the invoke, so a callback that calls start again keeps
            // its new callback instead of having it wiped.
            val onClose = pendingOnClose
            pendingOnClose = null
            onClose?.invoke()
        }
    }
}
