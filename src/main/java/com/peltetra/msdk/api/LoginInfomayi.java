/*
 * Holds login data in two scopes. The public static fields describe the current session's user and
 * are shared by the whole process, while the instance fields collect the parameters of one login
 * request through put and get pairs. The activity id is static too, so putAid on any instance
 * changes the value getAid returns everywhere.
 */
package com.peltetra.msdk.api;

/**
 * 登录信息：静态字段为当前会话（退出、切换账号时清空），实例字段为登录请求的参数
 */
public class LoginInfomayi {

    /**
     * These start as empty strings rather than null, so readers see an empty value before login.
     */
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";
    public static String zhognshangAccount = "";
    public static String zhognshangPhone = "";
    /** 年龄，-1 表示未知 */
    public static int age = -1;

    /** 活动id，进程内共享 */
    private static String aid = "";

    private String thisIp = "";
    private String gameId = "";
    private String plamId = "";
    private String areaId = "";
    private String channel = "";

    public void putthisIp(String thisIp) {
        this.thisIp = thisIp;
    }

    public String getthisIp() {
        return thisIp;
    }

    public void putgameId(String gameId) {
        this.gameId = gameId;
    }

    public String getgameId() {
        return gameId;
    }

    public void putplamId(String plamId) {
        this.plamId = plamId;
    }

    public String getplamId() {
        return plamId;
    }

    public void putareaId(String areaId) {
        this.areaId = areaId;
    }

    public String getareaId() {
        return areaId;
    }

    public void putchannel(String channel) {
        this.channel = channel;
    }

    public String getchannel() {
        return channel;
    }

    /** 写入共享的活动id */
    public void putAid(String aid) {
        LoginInfomayi.aid = aid;
    }

    public static String getAid() {
        return aid;
    }
}
