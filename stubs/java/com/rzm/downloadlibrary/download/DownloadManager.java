// Replacement (stand-in) for com.rzm.downloadlibrary.download.DownloadManager of the rzm download library,
// not served here. Real HTTP(S) downloads (HttpURLConnection) on background threads into IPath's folder;
// observers are told on the main thread: WAITING, DOWNLOADING with progress, then SUCCESS or ERROR.
package com.rzm.downloadlibrary.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rzm.downloadlibrary.path.IPath;
import com.rzm.downloadlibrary.utils.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {

    /** 下载状态变化的回调，在主线程调用。 */
    public interface DownloadObserver {
        void onDownloadStateChanged(DownloadInfo info);
    }

    private static final String TAG = "DownloadManager";
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;
    /** 长度未知时每 64 KB 通知一次；长度已知时每 1% 通知一次。 */
    private static final long NOTIFY_BYTES = 64 * 1024;

    private static DownloadManager sInstance;

    private final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    /** 进行中的任务，按 uniqueKey；同一地址不会同时下载两次。 */
    private final ConcurrentHashMap<String, DownloadInfo> running = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });

    private DownloadManager() {
    }

    /** 单例；这个替代实现不需要 context。 */
    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public void registerObserver(DownloadObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    /**
     * 开始下载 url 到 path.downloadPath()/<url 最后一段，或 uniqueKey.apk>。uniqueKey 是 url 的 MD5。
     * 同一 url 正在下载时返回那个任务，不重复下载。
     */
    public DownloadInfo download(String url, String packageName, IPath path) {
        String key = Md5Utils.md5(url.getBytes(StandardCharsets.UTF_8));
        DownloadInfo active = running.get(key);
        if (active != null) {
            return active;
        }
        File target = new File(path.downloadPath(), fileName(url, key));
        DownloadInfo info = new DownloadInfo(key, packageName, url, target.getAbsolutePath());
        active = running.putIfAbsent(key, info);
        if (active != null) {
            return active;
        }
        notifyState(info, DownloadInfo.STATE_WAITING, 0f);
        executor.execute(() -> fetch(info, target));
        return info;
    }

    private void fetch(DownloadInfo info, File target) {
        File part = new File(target.getPath() + ".part");
        float progress = 0f;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            long total = connection.getContentLengthLong();
            notifyState(info, DownloadInfo.STATE_DOWNLOADING, progress);

            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long done = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long notifiedBytes = 0;
                int notifiedPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) Math.min(100, done * 100 / total);
                        if (percent > notifiedPercent) {
                            notifiedPercent = percent;
                            progress = Math.min(1f, (float) done / total);
                            notifyState(info, DownloadInfo.STATE_DOWNLOADING, progress);
                        }
                    } else if (done - notifiedBytes >= NOTIFY_BYTES) {
                        notifiedBytes = done;
                        notifyState(info, DownloadInfo.STATE_DOWNLOADING, progress);
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("incomplete: " + done + " of " + total + " bytes");
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot move " + part + " to " + target);
            }
            Log.d(TAG, "downloaded " + info.getDownloadUrl() + " -> " + target);
            running.remove(info.getUniqueKey());
            notifyState(info, DownloadInfo.STATE_SUCCESS, 1f);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "download failed: " + info.getDownloadUrl(), e);
            part.delete();
            running.remove(info.getUniqueKey());
            notifyState(info, DownloadInfo.STATE_ERROR, progress);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 在主线程更新状态并通知观察者；按投递顺序到达。 */
    private void notifyState(DownloadInfo info, int state, float progress) {
        new Handler(Looper.getMainLooper()).post(() -> {
            info.update(state, progress);
            for (DownloadObserver observer : observers) {
                observer.onDownloadStateChanged(info);
            }
        });
    }

    /** url 路径的最后一段；没有可用的名字时为 uniqueKey.apk。 */
    private static String fileName(String url, String key) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (MalformedURLException e) {
            path = "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.indexOf('\\') >= 0) {
            return key + ".apk";
        }
        return name;
    }
}
