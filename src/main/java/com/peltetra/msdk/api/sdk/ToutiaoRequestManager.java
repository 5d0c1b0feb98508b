package com.peltetra.msdk.api.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.peltetra.core.AppClientmayi;
import com.peltetra.core.RequestCallBack;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.http.RequestParams;
import com.rtgsdkUi.view.com.RyWaitProgressDialog;

import java.util.HashMap;

public class ToutiaoRequestManager {
    /**
     * PlatformLog上传地址
     */
    public static String SEND_PLATFORM_LOG_URL = "https://api.basedata.example/androidAdopenplatformLogInput.php";

    /**
     * Created eagerly, so every caller shares the same waitDialog field.
     */
    private static final ToutiaoRequestManager instance = new ToutiaoRequestManager();

    public static ToutiaoRequestManager getInstance() {
        return instance;
    }

    /**
     * Created on the first request that asks for loading with a non-null context, then reused for
     * later requests.
     */
    private RyWaitProgressDialog waitDialog;

    public void sendPlatformLog(Context context, final String funcName, HashMap funcParams) {
        try {
            BaseZHwanCore.sendLog("sendPlatformLog", "尝试上传PlatformLog");
            final String url = SEND_PLATFORM_LOG_URL;
            String params = OutilTool.mapToJson(funcParams);

            //如果SDK版本小于3.2.2.9，则不发送
            if (DebugUtils.compareVersion(GameInfo.getInstance().getVersion(), "3.2.2.9") < 0) {
                BaseZHwanCore.sendLog("sendPlatformLog", "V3.2.2.9以下版本，不支持上传 " + funcName + " -- " + params);
                return;
            }

            //是否上传PlatformLog
            Boolean isSendPlatformLog = GameInfo.getInstance().getSendPlatformLog();
            BaseZHwanCore.sendLog("sendPlatformLog", "SendPlatformLog = " + isSendPlatformLog);
            // A null flag counts as off.
            if (isSendPlatformLog == null || !isSendPlatformLog) {
                return;
            }

            // Recomputed on each upload, overwriting the static field before its value is added to
            // the request.
            ZsPlatform.pdata = OutilTool.addCommonInfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
            RequestParams rps = new RequestParams();
            HashMap<String, Object> gdata = new HashMap<>();
            // The platform string must parse as an int. Otherwise NumberFormatException is thrown
            // and caught below, and nothing is sent.
            gdata.put("pid", Integer.parseInt(GameInfo.getInstance().getPlatform()));
            gdata.put("uid", LoginInfomayi.zhognshangUid);
            gdata.put("cid", GameInfo.getInstance().getChannel());
            gdata.put("aid", GameInfo.getInstance().getAdId());
            gdata.put("game", GameInfo.getInstance().getGameId());
            gdata.put("areaId", GameInfo.getInstance().getArea());
            gdata.put("server", GameInfo.getInstance().getServer());
            gdata.put("adtype", GameInfo.getInstance().getAdType());
            rps.put("gdata", OutilTool.mapToJson(gdata));
            rps.put("pdata", ZsPlatform.pdata);
            rps.put("pcid", GameInfo.getInstance().getPcId());
            // The function name becomes the parameter key, and its value is the JSON of
            // funcParams.
            rps.put(funcName, params);

            sendRequest(context, url, rps, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    BaseZHwanCore.sendLog("sendPlatformLog success", funcName + " -- " + result);
                }

                @Override
                public void onRequestError(String errMsg) {
                    BaseZHwanCore.sendLog("sendPlatformLog error", funcName + " -- " + errMsg);
                }

                @Override
                public void onRequestTimeout(String errMsg) {
                    BaseZHwanCore.sendLog("sendPlatformLog timeout", funcName + " -- " + errMsg);
                }
            }, false);
        } catch (Exception | NoSuchMethodError e) {
            BaseZHwanCore.sendLog("sendPlatformLog LocalError", e.getMessage());
        }
    }

    /**
     * 发送请求
     */
    private void sendRequest(Context context, final String url, final RequestParams params, final RequestCallBack callback, Boolean showLoading) {
        // showLoading is unboxed here, so a null value throws NullPointerException.
        if (showLoading && context != null) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(context);
                waitDialog.setCancelable(false);
            }
            if (waitDialog != null && !waitDialog.isShowing()) {
                waitDialog.show();
            }
        }
        // Because the Handler is bound to the main looper, dialog dismissal and the callbacks run
        // on the UI thread.
        AppClientmayi.postAbsoluteUrl(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed for every result message, including codes that invoke no callback.
                if (null != waitDialog) {
                    waitDialog.dismiss();
                }
                // Only -1 and 1 reach the callback. Any other code produces no callback.
                switch (msg.what) {
                    case -1://网络异常
                        callback.onRequestError("网络异常，请稍候再试");
                        break;
                    case 1://正常结果

                        //解析String 返回值
                        String response = msg.obj.toString();
                        // The logging sits in its own try block, so a failure while building the
                        // log text still lets onRequestSuccess run.
                        try {
                            BaseZHwanCore.sendLog("返回结果response: > " + url + "?" + params.toString() + "\n" +
                                    "    响应：" + response + " <结束");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onRequestSuccess(response);
                        break;
                }
            }

        });
    }
}
