/*
 * Gathers device facts (Android ID, a manufacturer-model label, the OS release and a coarse
 * network-generation label) and writes each into the shared GameInfo singleton. It also adds a
 * Context extension that checks whether a package is installed. Each setter touches only its own
 * GameInfo field, so they can run in any order. A field keeps its earlier value if its setter is
 * never called or exits before assigning.
 */
package com.dorbenia.rywebshell.utils

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import androidx.core.content.ContextCompat
import com.soldano.common.GameInfo

fun setAndroidId(context: Context) {
    // Stores the Settings.Secure.ANDROID_ID value read through the context's content resolver, as
    // returned.
    GameInfo.getInstance().androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}

fun setDevice() {
    // Joins manufacturer and model with a hyphen, e.g. "Google" and "Pixel 7" give "Google-Pixel
    // 7".
    val model = Build.MANUFACTURER + "-" + android.os.Build.MODEL
    // The match is case-sensitive on the joined label, so "unknown-X" leaves the previous device
    // value in place while "Unknown-X" is stored.
    if (!model.contains("unknown")) {
        GameInfo.getInstance().device = model
    }
}

fun setOsVersion() {
    GameInfo.getInstance().osVersion = Build.VERSION.RELEASE
}

/**
 * 获取当前网络状态
 */
fun setNetState(context: Context) {
    val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    //需要android.permission.READ_PHONE_STATE权限
    val checkPermission = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE")
    // Without READ_PHONE_STATE the function returns before any assignment, so GameInfo's netState
    // keeps whatever it held.
    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
        return
    }
    telephonyManager.networkType
    val activeNetInfo = connManager.activeNetworkInfo
    // With no active network, or with background data disabled, the else branch stores the
    // no-network label instead of a generation.
    if (activeNetInfo != null && connManager.backgroundDataSetting) {
        val netType = activeNetInfo.type
        val netSubtype: Int = activeNetInfo.subtype
        // Wi-Fi is reported as "wifi" whatever its subtype; only non-Wi-Fi connections are
        // classified by subtype.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            GameInfo.getInstance().netState = "wifi"
        } else {
            // Maps the subtype to a generation label: NETWORK_TYPE_LTE gives "4g",
            // NETWORK_TYPE_EDGE gives "2g", and any subtype not listed, such as
            // NETWORK_TYPE_UNKNOWN (0), gives "unknown".
            when (netSubtype) {
                NETWORK_TYPE_UMTS, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSPAP, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_TD_SCDMA ->
                    GameInfo.getInstance().netState = "3g"
                NETWORK_TYPE_NR ->
                    GameInfo.getInstance().netState = "5g"

                NETWORK_TYPE_GPRS,
                NETWORK_TYPE_EDGE,
                NETWORK_TYPE_CDMA,
                NETWORK_TYPE_1xRTT,
                NETWORK_TYPE_IDEN,
                NETWORK_TYPE_GSM ->
                    GameInfo.getInstance().netState = "2g"
                // IWLAN is grouped with LTE and reported as "4g".
                NETWORK_TYPE_LTE, NETWORK_TYPE_IWLAN ->
                    GameInfo.getInstance().netState = "4g"
                else ->
                    GameInfo.getInstance().netState = "unknown"
            }
        }
    } else {
        GameInfo.getInstance().netState = "没有网络"
    }
}

fun Context.isAppInstalled(packageName: String): Boolean {
    // Scans every installed package, fetched with flags 0, and returns true on the first name that
    // matches ignoring case; an empty list yields false.
    packageManager.getInstalledPackages(0).forEach {
        if (it.packageName.equals(packageName, ignoreCase = true)) {
            return true
        }
    }
    return false
}
