/*
 * Runs a background service that polls the conversion-event database every five seconds and sends
 * the newest event when it differs from the one last remembered in shared preferences. Polling
 * starts only when a multi-config property holds an expiry time still in the future. From onCreate
 * to onDestroy the service is also registered with the download manager, and it copies the state
 * and percent progress of each download callback into the matching entry of the static
 * apkInfoList. The timer made in onStartCommand is cancelled on a repeated start and in onDestroy,
 * and isRunning lets callers check whether the service is alive.
 */
package com.peltetra.means;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.soldano.common.MultiConfigHelper;
import com.peltetra.core.RequestManager;
import com.peltetra.db.ConversionEventBean;
import com.peltetra.db.ConversionEventDao;
import com.peltetra.msdk.api.downloader.ApkInfo;
import com.peltetra.utils.LogUtil;
import com.rzm.downloadlibrary.download.DownloadInfo;
import com.rzm.downloadlibrary.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends Service implements DownloadManager.DownloadObserver {

    /**
     * This class never adds entries; download callbacks only change the progress and state of
     * entries already here, so whoever adds an ApkInfo sees it change in place.
     */
    public static List<ApkInfo> apkInfoList = new ArrayList<>();
    /**
     * Stays null until the first start that finds a valid, unexpired time.
     */
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("Heartbeat Create " + this);
        // Registered here and unregistered in onDestroy, so onDownloadStateChanged is only called
        // while the service exists.
        DownloadManager.getInstance(this).registerObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("Heartbeat Start " + this);
        final RequestManager manager = new RequestManager(this);

        // A missing or empty property means no polling starts at all.
        String remainTime = MultiConfigHelper.getMultiFile(HeartbeatService.this).getProperty("conversion_time", "");
        if (TextUtils.isEmpty(remainTime)) {
            LogUtil.d("没有注入时间戳");
        } else {
            // The property is compared as epoch seconds, and Long.parseLong throws
            // NumberFormatException for a non-numeric value. Example: a value of 1000 with the
            // current time at 1500 seconds counts as expired, while 2000 starts the timer.
            long remain = Long.parseLong(remainTime);
            if (remain < (System.currentTimeMillis() / 1000)) {
                LogUtil.d("测试已过期");
            } else {
                // A repeated start replaces the earlier timer instead of leaving it running.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.d("进入任务。。。");
                        // Runs on the timer's own thread rather than the main thread, and a new
                        // DAO is created on every tick.
                        ConversionEventDao dao = new ConversionEventDao(HeartbeatService.this);
                        ConversionEventBean data = dao.queryLastEvent();
                        // matchLastEvent also stores any new event, so each distinct last event is
                        // sent once, on the first tick that sees it.
                        if (data != null && !matchLastEvent(data)) {
                            LogUtil.d("发送转化日志");
                            manager.sendConversionData(data.getUid(), data.getTime(), data.getEvent());
                        }
                    }
                };
                // The first run comes after one second, then one every five seconds.
                timer.schedule(task, 1000, 5 * 1000);

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 判断数据库的最后一条数据是否已经上传
     */
    private boolean matchLastEvent(ConversionEventBean dbLastEvent){
        // Holds the uid, time and event of the last event sent; before anything is stored the
        // defaults "" and 0 are used.
        SharedPreferences preferences = getSharedPreferences("conversion_log", MODE_PRIVATE);
        ConversionEventBean localLastEvent = new ConversionEventBean();
        localLastEvent.setUid(preferences.getString("uid", ""));
        localLastEvent.setTime(preferences.getString("time", ""));
        localLastEvent.setEvent(preferences.getInt("event", 0));

        if (localLastEvent.isSameEvent(dbLastEvent)){
            return true;
        }else{
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uid", dbLastEvent.getUid());
            editor.putString("time", dbLastEvent.getTime());
            editor.putInt("event", dbLastEvent.getEvent());
            // apply writes to disk asynchronously, but the in-memory values are already visible to
            // the next tick.
            editor.apply();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("Heartbeat Destroy " + this);
        if (timer != null) {
            timer.cancel();
            LogUtil.d("TIMER Cancel");
        }
        DownloadManager.getInstance(this).unregisterObserver(this);
    }

    @Override
    public void onDownloadStateChanged(DownloadInfo downloadInfo) {
        // Only the first entry whose task matches is updated, because of the break after the
        // switch.
        for (ApkInfo info : apkInfoList) {
            if (info.isSameTask(downloadInfo.getUniqueKey())) {
                // State codes of DownloadInfo: 2 is downloading, 5 is success
                switch (downloadInfo.getCurrentState()) {
                    case 0:
                        info.setProgress(0);
                        info.setCurrentState(downloadInfo.getCurrentState());
                        break;
                    case 1:
                    case 3:
                    case 4:
                        // The fraction is scaled to a percent and truncated, so 0.456 becomes 45.
                        // State codes not listed in the switch leave the entry unchanged.
                        info.setProgress((int) (downloadInfo.getProgress() * 100));
                        info.setCurrentState(downloadInfo.getCurrentState());

                        break;
                    case 2:

                        // Only an increase is applied: with 50 stored, a callback of 0.48 gives 48
                        // and is ignored.
                        if ((int) (downloadInfo.getProgress() * 100) > info.getProgress()) {
                            info.setProgress((int) (downloadInfo.getProgress() * 100));
                            info.setCurrentState(downloadInfo.getCurrentState());
                            LogUtil.d("更新进度：" + downloadInfo.getPackageName() + " " +
                                    downloadInfo.getProgress() + " " +
                                    downloadInfo.getCurrentState());
                        }
                        break;
                    case 5:
                        LogUtil.e("zss", "STATE Success: " + downloadInfo.getProgress());
                        // Set to 100 whatever fraction the callback reports.
                        info.setProgress(100);
                        info.setCurrentState(downloadInfo.getCurrentState());
                        break;
                }
                break;
            }
        }
    }

    /**
     * onBind returns a new instance on each call, and binder() only logs.
     */
    private class MyBinder extends Binder {
        void binder() {
            LogUtil.d("MyBinder bind");
        }
    }

    public static boolean isRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 30 running services and matches by fully qualified class name, so
        // moving or renaming the class would stop the match.
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(30);
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.getClassName().equals("com.peltetra.means.HeartbeatService")) {
                return true;
            }
        }
        return false;
    }
}
