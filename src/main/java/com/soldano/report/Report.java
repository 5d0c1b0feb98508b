/*
 * Defines the callbacks a reporting integration receives: application start, each Activity
 * lifecycle stage, and register, pay and custom events whose details arrive as string maps.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 统计上报接口：应用与界面生命周期，以及注册、支付、自定义事件
 */
public interface Report {

    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onRegisterEvent(Context context, HashMap<String, String> params);

    void onPayEvent(Context context, HashMap<String, String> params);

    void onCustomEvent(Context context, String action, HashMap<String, String> params);
}
