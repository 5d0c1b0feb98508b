/*
 * Collects device and app values, reading each one fresh on every call from Settings, Build,
 * system services or the package manager; nothing is cached. Methods whose lookup can fail return
 * "" or 0 instead of null.
 */
package com.peltetra.means;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息，用于请求的 pdata（did、appver、os、osver、dev、devtype、screen、mno、nm）
 */
public class OutilInfo {

    /** ANDROID_ID，取不到时为 "" */
    public String getZsandroidid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** 应用 versionName，取不到时为 "" */
    public String getZsgameversion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 应用 versionCode，取不到时为 0 */
    public static int getZsgamevercode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and later the long code holds versionCodeMajor in its upper 32 bits. The int
            // cast keeps the lower 32 bits, which are versionCode.
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    public String getZssystemtype() {
        return "android";
    }

    public String getZssystemversion() {
        return Build.VERSION.RELEASE;
    }

    /** 机型 */
    public String getZsdev() {
        return Build.MODEL;
    }

    /** 厂商 */
    public String getZsdevtype() {
        return Build.MANUFACTURER;
    }

    /** 屏幕像素 "宽x高" */
    public String getZsscreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1080 wide and 2340 high gives "1080x2340"; the values follow the current
        // orientation.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** 运营商名称，没有时为 "" */
    public String getZsmno(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The name of the registered network is empty when there is no SIM or no network.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /** 当前网络："wifi"、"mobile"、其它已连接网络为 "other"，未连接为 "none" */
    public String getNm(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, yields "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only Wi-Fi and mobile are told apart; Ethernet and every other type give "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
