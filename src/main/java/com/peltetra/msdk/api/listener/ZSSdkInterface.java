/*
 * Defines the SDK operations a game calls. They cover setup with a platform listener and context,
 * and account actions such as login, account switch, exit and deregistration. They also cover
 * payment and game-event reporting with string maps, floating-window control, and lifecycle
 * forwarding. The lifecycle, permission and activity-result methods take the same arguments as the
 * Activity callbacks of the same names.
 */
package com.peltetra.msdk.api.listener;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * SDK 对游戏提供的接口
 */
public interface ZSSdkInterface {

    void initSuccess(TgPlatFormListener listener);

    void setContext(Context context);

    void login(Context context);

    void changeAccount(Context context);

    void exitGame(Context context);

    /** 注销账号 */
    void zhuxiao(Context context);

    void tgreleaseResource(Context context);

    void pay(Context context, HashMap<String, String> payInfo);

    /** 显示悬浮窗 */
    void showFolatcent();

    void hideFolatcent();

    /** 上报角色信息，eventName 如 loginServer、createRoleInfo、postRoleLevel */
    void sendInfoAboutGame(String eventName, HashMap<String, String> info);

    void tgpla_qq_members(HashMap<String, String> info, TgQQvipListener listener);

    /** 实名认证 */
    void gameAntiAddiction_realname();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
