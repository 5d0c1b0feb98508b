package com.soldano.report.bean;

/**
 * 头条上报的渠道数据：加密的 appId 与渠道名
 */
public class ChannelBean {

    private String appId;
    private String channel;

    public ChannelBean(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "ChannelBean{appId='" + appId + "', channel='" + channel + "'}";
    }
}
