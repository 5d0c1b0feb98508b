/*
 * Starts an APK download through DownloadManager and records it in HeartbeatService.apkInfoList.
 * Both steps always happen on the main thread, because callers on other threads are re-posted to
 * the main looper.
 */
package com.dorbenia.rywebshell.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.peltetra.means.HeartbeatService
import com.peltetra.msdk.api.downloader.ApkInfo
import com.peltetra.msdk.api.downloader.DownloadPathManager
import com.rzm.downloadlibrary.download.DownloadManager

/**
 * APK 下载：文件放进 DownloadPathManager 的目录（Downloads/games），
 * 任务登记到 HeartbeatService.apkInfoList，由 HeartbeatService 的下载观察者记录进度。
 */
object DownloadUtil {

    fun startDownload(url: String, context: Context) {
        // Only the application context is kept, so a posted task does not hold an Activity.
        val appContext = context.applicationContext
        // apkInfoList 在主线程读写（下载回调也在主线程），JS 桥的调用在别的线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start(url, appContext)
        } else {
            Handler(Looper.getMainLooper()).post { start(url, appContext) }
        }
    }

    private fun start(url: String, context: Context) {
        // 只有下载地址，没有包名
        val info = DownloadManager.getInstance(context).download(url, "", DownloadPathManager())
        // 回调是投递到主线程的，这里在主线程登记，赶在第一个回调之前
        if (HeartbeatService.apkInfoList.none { it.isSameTask(info.uniqueKey) }) {
            HeartbeatService.apkInfoList.add(ApkInfo(info.uniqueKey, url))
        }
        LogUtil.d("startDownload ${info.downloadUrl} -> ${info.filePath}")
    }
}
