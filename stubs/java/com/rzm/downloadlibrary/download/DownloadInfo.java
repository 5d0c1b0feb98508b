// Replacement (stand-in) for com.rzm.downloadlibrary.download.DownloadInfo of the rzm download library,
// not served here. State and progress change on the main thread only, just before observers are told.
package com.rzm.downloadlibrary.download;

/** 一个下载任务的状态。 */
public class DownloadInfo {

    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_SUCCESS = 5;

    private final String uniqueKey;
    private final String packageName;
    private final String downloadUrl;
    private final String filePath;
    private volatile int currentState = STATE_NONE;
    private volatile float progress;

    DownloadInfo(String uniqueKey, String packageName, String downloadUrl, String filePath) {
        this.uniqueKey = uniqueKey;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
    }

    /** 下载地址的 MD5。 */
    public String getUniqueKey() {
        return uniqueKey;
    }

    /** STATE_ 常量之一。 */
    public int getCurrentState() {
        return currentState;
    }

    /** 0..1；长度未知时下载中保持 0。 */
    public float getProgress() {
        return progress;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** 下载完成后文件所在的完整路径。 */
    public String getFilePath() {
        return filePath;
    }

    void update(int state, float progress) {
        this.currentState = state;
        this.progress = progress;
    }
}
