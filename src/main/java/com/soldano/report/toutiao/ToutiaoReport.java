/*
 * Connects game lifecycle and event callbacks to the AppLog analytics library and to HumeSDK
 * channel data. onCreate schedules AppLog initialization on the main looper three seconds later,
 * then immediately parses the HumeSDK channel string into ad id, channel and app id on the shared
 * GameInfo. onSplashCreate repeats that parsing with a version check on the app id. onResume and
 * onPause forward to AppLog, and register and purchase events go both to GameReportHelper and to a
 * platform log request.
 */
package com.soldano.report.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.soldano.report.Report;
import com.soldano.report.ReportData;
import com.soldano.report.bean.ChannelBean;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.sdk.ToutiaoRequestManager;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.splash.SplashLifecycle;
import com.peltetra.utils.LogUtil;

import java.util.Arrays;
import java.util.HashMap;

public class ToutiaoReport implements Report, SplashLifecycle {

    @Override
    public void onApplication(Context context) {
    }

    @Override
    public void onCreate(Activity activity) {
        // 延时3秒初始化 RangersAppLog
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initChannel(activity);
            }
        }, 3000);
        BaseZHwanCore.sendLog("今日头条 onCreate");

        String humeChannel = HumeSDK.getChannel(activity);
        String humeVersion = HumeSDK.getVersion();
        BaseZHwanCore.sendLog("zssdk_m", "HumeChannel: " + humeChannel + "    HumeVersion: " + humeVersion);
        // A channel string such as "12-34-56" is split on '-'; if every part parses as an int and
        // none is 0, parts 0, 1 and 2 become ad id, channel and app id. A non-numeric part throws
        // NumberFormatException, which is caught and leaves GameInfo unchanged. With only two
        // parts, as in "12-34", the ad id and channel are set before configs[2] throws, which is
        // also caught.
        if (!TextUtils.isEmpty(humeChannel) && humeChannel.contains("-")) {
            String[] configs = humeChannel.split("-");
            Integer[] numbers = new Integer[configs.length];
            try {
                for (int i = 0; i < configs.length; i++) {
                    numbers[i] = Integer.parseInt(configs[i]);
                }
                // contains(0) compares each part with Integer 0 by equals, so a part such as "0"
                // or "00" rejects the whole string.
                if (!Arrays.asList(numbers).contains(0)) {
                    GameInfo.getInstance().setAdId(configs[0]);
                    GameInfo.getInstance().setChannel(configs[1]);
                    GameInfo.getInstance().setAppId(configs[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ZsPlatform.pdata = OutilTool.addCommonInfo(activity, GameInfo.getInstance().getWifiIp(),
                GameInfo.getInstance().getVersion());
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause are forwarded to AppLog and can arrive before the delayed initChannel
        // has run.
        AppLog.onResume(activity);
        BaseZHwanCore.sendLog("今日头条 onResume");
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
        BaseZHwanCore.sendLog("今日头条 onPause");
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onRegisterEvent(Context context, HashMap<String, String> params) {
        // Only the exact string "1" counts as success; a missing or different value reports a
        // failed registration.
        boolean isRegisterSuccess = "1".equals(params.get("isRegisterSuccess"));
        GameReportHelper.onEventRegister(params.get("registerType"), isRegisterSuccess);
        BaseZHwanCore.sendLog("头条注册上报，IS_REGISTER_SUCCESS：" + params.get("isRegisterSuccess"));
        HashMap<String, String> logParams = new HashMap<>();
        logParams.put("registerType", params.get("registerType"));
        logParams.put("isRegisterSuccess", String.valueOf(isRegisterSuccess));
        // The same register data is also sent as an "onEventRegister" platform log, with success
        // written as "true" or "false".
        ToutiaoRequestManager.getInstance().sendPlatformLog(context, "onEventRegister", logParams);
    }

    @Override
    public void onPayEvent(Context context, HashMap<String, String> params) {
        // goodNum and goodPrice must be decimal int strings; a missing or non-numeric value throws
        // NumberFormatException before anything is reported. The pay type is read from the key
        // "peyType", so callers must use that spelling, and currency and success are fixed to "¥"
        // and true.
        GameReportHelper.onEventPurchase(params.get("goodDesc"), params.get("goodName"), params.get("goodID"), Integer.parseInt(params.get("goodNum")),
                params.get("peyType"), "¥", true, Integer.parseInt(params.get("goodPrice")));
        BaseZHwanCore.sendLog("头条支付上报：" + params.toString());
        HashMap<String, String> logParams = new HashMap<>();
        logParams.put("goodDesc", params.get("goodDesc"));
        logParams.put("goodName", params.get("goodName"));
        logParams.put("goodID", params.get("goodID"));
        logParams.put("goodNum", params.get("goodNum"));
        logParams.put("peyType", params.get("peyType"));
        logParams.put("currency", "¥");
        logParams.put("IsPaySuccess", "true");
        logParams.put("goodPrice", params.get("goodPrice"));
        // The platform log mirrors the purchase fields, with currency and IsPaySuccess fixed to
        // "¥" and "true".
        ToutiaoRequestManager.getInstance().sendPlatformLog(context, "onEventPurchase", logParams);
    }

    @Override
    public void onCustomEvent(Context context, String action, HashMap<String, String> params) {
    }

    @Override
    public void onSplashCreate(Activity activity) {


        String humeChannel = HumeSDK.getChannel(activity);
        String humeVersion = HumeSDK.getVersion();
        BaseZHwanCore.sendLog("zssdk_m", "HumeChannel: " + humeChannel + "    HumeVersion: " + humeVersion);
        if (!TextUtils.isEmpty(humeChannel) && humeChannel.contains("-")) {
            String[] configs = humeChannel.split("-");
            Integer[] numbers = new Integer[configs.length];
            try {
                for (int i = 0; i < configs.length; i++) {
                    numbers[i] = Integer.parseInt(configs[i]);
                }
                if (!Arrays.asList(numbers).contains(0)) {
                    GameInfo.getInstance().setAdId(configs[0]);
                    GameInfo.getInstance().setChannel(configs[1]);
                    if (DebugUtils.compareVersion(GameInfo.getInstance().getVersion(), "3.2.2.3") >= 0) {
                        GameInfo.getInstance().setAppId(configs[2]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSplashStart(Activity activity) {

    }

    @Override
    public void onSplashResume(Activity activity) {

    }

    @Override
    public void onSplashPause(Activity activity) {

    }

    @Override
    public void onSplashStop(Activity activity) {

    }

    @Override
    public void onSplashDestroy(Activity activity) {

    }

    @Override
    public void onSplashRestart(Activity activity) {

    }

    @Override
    public void onSplashInit(Activity activity) {

    }

    /**
     * 初始化 RangersAppLog
     */
    private void initChannel(Activity activity) {
        // If no channel data is available, AppLog is never initialized and only a failure log is
        // sent.
        ChannelBean channelBean = ReportData.getChannelData(activity);
        if (channelBean != null) {
            String encryptedAppId = channelBean.getAppId();
            String channel = channelBean.getChannel();
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化开始。。。。。。。");
            // The app id passed to AppLog comes from DecryptUtil.decrypt on the stored string. A
            // malformed value throws here, inside the delayed Runnable on the main thread.
            final InitConfig config = new InitConfig(DecryptUtil.decrypt(encryptedAppId), channel);
            config.setUriConfig(0);
            config.setLogger(new ILogger() {
                @Override
                public void log(String message, Throwable throwable) {
                    LogUtil.e("RangersAppLog", message, throwable);
                }
            });
            config.setImeiEnable(true);
            // Library logging is on only when the "flavor_debug" preference is true, and it
            // defaults to false.
            config.setLogEnable((Boolean) SPUtils.get(activity, "flavor_debug", false));
            config.setEnablePlay(true);
            config.setAutoStart(true);
            AppLog.init(activity, config, activity);
            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(Oaid oaid) {
                    LogUtil.e("oaid", oaid.id);
                    // The OAID is stored only when it is non-empty and GameInfo still holds
                    // "0x00", so an OAID that is already set is not replaced.
                    if (oaid.id != null && !oaid.id.equals("")) {
                        if (GameInfo.getInstance().getOaId().equals("0x00")) {
                            GameInfo.getInstance().setOaId(oaid.id);
                        }
                    }
                }
            });
            // An "init" platform log with an empty parameter map is sent right after AppLog.init.
            ToutiaoRequestManager.getInstance().sendPlatformLog(activity, "init", new HashMap<String, String>());
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化成功！！！！！！！！     EncryptedAppID:" + encryptedAppId + "   Channel:" + channel);
        } else {
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化失败！！！！！！！！");
        }
    }
}
