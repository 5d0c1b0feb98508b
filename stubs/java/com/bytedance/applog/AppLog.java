// Stand-in for com.bytedance.applog.AppLog of the RangersAppLog analytics SDK, which is not served here.
// A plain stand-in of the analytics service: each call prints one "[AppLog] " line to System.out (and,
// when the config's log is on, hands it to the config's ILogger); the OAID comes from System property "oaid".
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLog {

    private static volatile InitConfig sConfig;

    private AppLog() {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        sConfig = config;
        print("init appId=" + config.getAid() + " channel=" + config.getChannel()
                + " uriConfig=" + config.getUriConfig() + " imeiEnable=" + config.isImeiEnable()
                + " logEnable=" + config.isLogEnable() + " enablePlay=" + config.isPlayEnable()
                + " autoStart=" + config.autoStart()
                + " activity=" + (activity == null ? null : activity.getClass().getName()));
    }

    public static void onResume(Activity activity) {
        print("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        print("onPause " + activity.getClass().getName());
    }

    /** 在主线程回调，id 为系统属性 "oaid"（默认 ""）。 */
    public static void setOaidObserver(final IOaidObserver observer) {
        final String id = System.getProperty("oaid", "");
        print("setOaidObserver oaid=" + id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onOaidLoaded(new IOaidObserver.Oaid(id));
            }
        });
    }

    /** 供 game.GameReportHelper 使用。 */
    public static void print(String line) {
        String text = "[AppLog] " + line;
        System.out.println(text);
        InitConfig config = sConfig;
        if (config != null && config.isLogEnable() && config.getLogger() != null) {
            config.getLogger().log(text, null);
        }
    }
}
