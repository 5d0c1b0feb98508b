/*
 * Callbacks for each stage of the splash screen Activity, from an init step before creation
 * through destroy and restart, each given the Activity.
 */
package com.peltetra.splash;

import android.app.Activity;

/**
 * 闪屏页生命周期
 */
public interface SplashLifecycle {

    void onSplashInit(Activity activity);

    void onSplashCreate(Activity activity);

    void onSplashStart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);

    void onSplashRestart(Activity activity);
}
