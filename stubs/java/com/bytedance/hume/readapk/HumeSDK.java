// Stand-in for com.bytedance.hume.readapk.HumeSDK (Hume's APK channel reader), which is not served here.
// A plain stand-in: the channel is the System property "hume.channel" (default ""), not read from the APK.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private static final String VERSION = "stand-in-1.0";

    private HumeSDK() {
    }

    /** 渠道串（"adId-channel-appId"），未设置时为 ""。 */
    public static String getChannel(Context context) {
        return System.getProperty("hume.channel", "");
    }

    public static String getVersion() {
        return VERSION;
    }
}
