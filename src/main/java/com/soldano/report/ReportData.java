/*
 * Builds the appId and channel pair for reporting from up to three sources, in priority order.
 */
package com.soldano.report;

import android.app.Activity;
import android.text.TextUtils;

import com.peltetra.channel.WalleChannelReader;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.bean.ChannelBean;

import java.util.Map;
import java.util.Properties;

/**
 * 上报所需的配置数据
 */
public class ReportData {

    /**
     * 头条上报的加密 appId 与渠道：先取打包写入的渠道信息，缺的项再取二次配置文件，
     * 渠道仍缺时用 GameInfo 的渠道号。未配置 appId 时返回 null。
     */
    public static ChannelBean getChannelData(Activity activity) {
        String appId = null;
        String channel = null;
        // Packed channel values win. The assets config is read only when one of the two is empty,
        // and only the empty ones are taken from it.
        Map<String, String> channelMap = WalleChannelReader.getRyChannelInfoMap(activity);
        if (channelMap != null) {
            appId = channelMap.get(Constant.RM_TT_APPID);
            channel = channelMap.get(Constant.RM_CHANNEL);
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
            Properties multiFile = MultiConfigHelper.getMultiFile(activity);
            if (TextUtils.isEmpty(appId)) {
                appId = multiFile.getProperty(Constant.RM_TT_APPID, "");
            }
            if (TextUtils.isEmpty(channel)) {
                channel = multiFile.getProperty(Constant.RM_CHANNEL, "");
            }
        }
        // Packed info with only a channel, plus a config with only an appId, yields that appId
        // with the packed channel. If neither source has an appId, the result is null even when a
        // channel exists.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        if (TextUtils.isEmpty(channel)) {
            channel = GameInfo.getInstance().getChannel();
        }
        return new ChannelBean(appId, channel);
    }
}
