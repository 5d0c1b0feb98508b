/*
 * Immutable pair of appId and channel, both given at construction, with toString showing both
 * values quoted.
 */
package com.soldano.report.bean;

/**
 * 头条上报的渠道数据：加密的 appId 与渠道名
 */
public class ChannelBean {

    private final String appId;
    private final String channel;

    public ChannelBean(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "ChannelBean{appId='" + appId + "', channel='" + channel + "'}";
    }
}
