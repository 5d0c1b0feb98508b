/*
 * Records one APK download: a key and URL fixed at construction, plus progress and state fields
 * with plain setters. isSameTask matches a task by key and returns false for a null or empty key,
 * even when this record's own key is also empty.
 */
package com.peltetra.msdk.api.downloader;

import android.text.TextUtils;

/**
 * 一个 APK 下载任务的记录：任务 key、下载地址，以及 HeartbeatService 记下的进度和状态
 */
public class ApkInfo {

    private final String uniqueKey;
    private final String downloadUrl;
    /** 进度百分比 0..100 */
    private int progress;
    /** 下载器的状态码 */
    private int currentState;

    public ApkInfo(String uniqueKey, String downloadUrl) {
        this.uniqueKey = uniqueKey;
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** 是否为同一下载任务 */
    public boolean isSameTask(String uniqueKey) {
        return !TextUtils.isEmpty(uniqueKey) && uniqueKey.equals(this.uniqueKey);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
}
