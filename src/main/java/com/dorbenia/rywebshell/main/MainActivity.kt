/*
 * Hosts a full-screen landscape WebView that plays the game page. onCreate sets up the window,
 * subscribes to the event_load_url bus key, then creates the presenter and calls init and start.
 * The presenter drives the screen back through loadUrl and loadGame. loadGame configures the
 * WebView and its JavaScript bridge before asking the presenter for device data and the idfa.
 * Lifecycle callbacks forward to ZsReport and ZSwanCore.
 */
package com.dorbenia.rywebshell.main

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.dorbenia.rywebshell.base.BaseWebChromeClient
import com.dorbenia.rywebshell.base.BaseWebViewClient
import com.dorbenia.rywebshell.base.WebScriptInterface
import com.dorbenia.rywebshell.extensions.observeObject
import com.dorbenia.rywebshell.utils.LogUtil
import com.dorbenia.rywebshell.utils.getLayoutId
import com.dorbenia.rywebshell.utils.getViewId
import com.soldano.report.ZsReport
import com.peltetra.msdk.ZSwanCore
import java.util.HashMap

class MainActivity : AppCompatActivity(), MainContract.View {
    private lateinit var presenter: MainContract.Presenter
    private lateinit var webView: WebView
    /**
     * Created on first use, which is in initWebView, and the same instance stays bound for the
     * activity's life.
     */
    private val webScriptInterface: WebScriptInterface by lazy {
        WebScriptInterface(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId("activity_main"))
        // 全屏显示
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Passing FLAG_FULLSCREEN as both value and mask sets that bit and leaves all other window
        // flags unchanged.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val wl: WindowManager.LayoutParams = window.attributes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // The attributes object is written back so the cutout mode takes effect on the window.
        window.attributes = wl
        webView = findViewById(getViewId("web_view"))
        // Registered after webView is found because the lambda uses it. The subscription follows
        // this activity's lifecycle, so any sender posting a String to this key navigates the
        // page.
        observeObject("event_load_url", this, String::class.java) { url ->
            LogUtil.d("loadUrl -- $url")
            webView.loadUrl(url)
        }
        presenter = MainPresenter(this)
        presenter.init()
        presenter.start()
    }

    override fun loadUrl(url: String) {
        LogUtil.i("MainActivity Loading: $url")
        // Page loads are moved onto the UI thread, where WebView calls must run.
        runOnUiThread {
            webView.loadUrl(url)
        }
    }

    override fun setPresenter(presenter: MainContract.Presenter) {
        this.presenter = presenter
    }

    override fun getActivity(): AppCompatActivity {
        return this
    }

    override fun loadGame() {
        runOnUiThread {
            // initWebView runs before the two presenter calls inside the same UI-thread block, so
            // they happen after the bridge and clients are installed.
            initWebView()
            presenter.setDeviceData()
            presenter.setIdfa()
        }
    }

    private fun initWebView() {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true //设置此属性，可任意比例缩放
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.setSupportZoom(false)
        // Every load goes to the network rather than the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 缓存模式
        // 允许http和https混合加载(兼容模式)
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Page scripts reach webScriptInterface as the global object named android.
        webView.addJavascriptInterface(webScriptInterface, "android")
        webView.webChromeClient = BaseWebChromeClient()
        webView.webViewClient = BaseWebViewClient()
        webView.isVerticalScrollBarEnabled = false // 竖直
        webView.isHorizontalScrollBarEnabled = false // 水平
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
        ZsReport.getInstance().onDestroy(this)
        val map = HashMap<String, String>()
        map["exit"] = "exit"
        ZsReport.getInstance().onCustomEvent(this,"ExitApp",map)
    }

    override fun onResume() {
        super.onResume()
        ZsReport.getInstance().onResume(this)
        ZSwanCore.getInstance().onResume()
    }

    override fun onStop() {
        super.onStop()
        ZsReport.getInstance().onStop(this)
        ZSwanCore.getInstance().onStop()
    }

    override fun onStart() {
        super.onStart()
        ZsReport.getInstance().onStart(this)
    }

    override fun onPause() {
        super.onPause()
        ZsReport.getInstance().onPause(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each configuration change requests landscape again, so the screen stays landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE// 固定横屏
    }
}
