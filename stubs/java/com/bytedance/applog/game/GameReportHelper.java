// Stand-in for com.bytedance.applog.game.GameReportHelper of the RangersAppLog analytics SDK, not served here.
// A plain stand-in: each event is printed as one "[AppLog] " line through AppLog.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String registerType, boolean isSuccess) {
        AppLog.print("register type=" + registerType + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNumber, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.print("purchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " num=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
