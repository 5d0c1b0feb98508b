/*
 * Reads the Wi-Fi interface's hardware address through java.net.NetworkInterface and formats it as
 * lowercase colon-separated hex.
 */
package com.peltetra.utils;

import java.net.NetworkInterface;
import java.util.Locale;

/**
 * 设备信息
 */
public class DeviceInfoUtils {

    /** 系统不给出真实地址时的占位值 */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * wlan0 网卡的硬件地址，如 "a4:5e:60:01:02:03"；没有 wlan0 或读不到时返回 02:00:00:00:00:00
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null || address.length == 0) {
                return DEFAULT_MAC;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Masking with 0xFF turns a signed byte such as -92 into 164, which formats as
                // "a4" instead of a sign-extended value.
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("DeviceInfoUtils", "getMacAddress", e);
            return DEFAULT_MAC;
        }
    }
}
