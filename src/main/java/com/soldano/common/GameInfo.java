/*
 * Holds one process-wide set of game, channel, device and role parameters and turns them into the
 * game page address. initGameInfo fills it in three passes: tag values from the assets XML parsed
 * by InfoConfigHelper, then the debug, serverdebug and test switches from MultiConfigHelper
 * properties, then appid, pcid, channel, adid and packtype from the channel map. The XML values
 * for those five are used only when the map is null. Role fields are set by callers and emptied by
 * clearRoleInfo, and several device fields are public and written directly. getUrl reads all of
 * these and uses isInit to report when gameId or pkId still holds "0".
 */
package com.soldano.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorbenia.rywebshell.base.ConstantsKt;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.peltetra.channel.WalleChannelReader;
import com.peltetra.means.OutilString;
import com.peltetra.msdk.api.LoginInfomayi;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * Every field starts with a default, and initGameInfo keeps that default whenever a source lacks
 * the matching key.
 */
public class GameInfo {
    /**
     * 单例对象
     */
    protected static volatile GameInfo instance = null;

    /**
     * 调试开关
     */
    private int debug = 0;
    /**
     * 服务端调试开关
     */
    private int serverDebug = 0;
    /**
     * 测试开关
     */
    private int test = 0;
    /**
     * 游戏id
     */
    private String gameId = "10000";
    /**
     * 平台应用id
     */
    private String appId = "0";
    /**
     * 主要推广渠道id
     */
    private String pcId = "1";
    /**
     * 包编号
     */
    private String pkId = "0";
    /**
     * 子推广渠道id
     */
    private String channel = "1";
    /**
     * 操作平台
     */
    private String platform = "1";
    /**
     * 游戏版本
     */
    private String version = "3.0.1.1";
    /**
     * 游戏区服id
     */
    private String area = "1";
    /**
     * 推广活动id
     */
    private String adId = "0";
    /**
     * 充值状态
     */
    private String status = "0";
    /**
     * 登陆时间
     */
    private long logintime1 = 0;
    private long logintime2 = 0;
    /**
     * 登陆内存变化
     */
    private int loginmemory1 = 0;
    private int loginmemory2 = 0;
    /**
     * 备用信息
     */
    private String info = "";
    /**
     * 备用信息
     */
    private String oufo = "";
    /**
     * 角色等级
     */
    private String roleLevel = "";

    /**
     * 区服id
     */
    private String server = "0";
    /**
     * 区服名称
     */
    private String serverName = "";
    /**
     * 角色名称
     */
    private String roleName = "";
    /**
     * 角色id
     */
    private String roleId = "0";
    /**
     * 广告参数
     */
    private String adType = "0";
    /**
     * 登陆来源
     */
    private String lid = "1";
    /**
     * 包类型
     */
    private int packType =  TestLogDatabaseHelper.PACK_TYPE_RELEASE;

    /**
     * 网络mac地址
     */
    private String mac = "";
    /**
     * OAID
     */
    private String oaId = "0x00";
    /**
     * "0x00" is the unset marker that getIdfa checks to decide whether to fall back to oaId.
     */
    private String imei = "0x00";
    /**
     * 应用版本
     */
    private String appVersion = "1.0";
    /**
     * 设备IP
     */
    public String wifiIp = "";
    /**
     * A boxed Boolean; callers of getSendPlatformLog get an object that setSendPlatformLog(null)
     * could make null.
     */
    private Boolean isSendPlatformLog = false;

    /**
     * This field and the four below have no setters; callers assign them directly, and getUrl
     * reads them as idfv, net_type, device_name, model and privacy_mode.
     */
    public String androidId = "0";

    public String netState = "unknown";

    public String device = "unknown";

    public String osVersion = "0";

    public String privacyMode = "0";

    private GameInfo() {
    }

    /**
     * Double-checked locking: the volatile instance lets the unsynchronized first check see a
     * fully constructed object, and the second check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static GameInfo getInstance() {
        if (instance == null) {
            synchronized (GameInfo.class) {
                if (instance == null) {
                    instance = new GameInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 从assets配置、二次配置文件及渠道信息初始化游戏参数
     * @param cxt
     */
    public static void initGameInfo(Context cxt) {

        // 读取assets下的RZSinfo.xml
        Bundle bundle_gameinfo = InfoConfigHelper.getGameInfo(cxt);
        // A null bundle means the assets XML was missing or failed to parse, so these fields keep
        // their current values.
        if (bundle_gameinfo != null) {
            // Each lookup passes the current value as its default, so a tag absent from the XML
            // leaves that field unchanged instead of setting it to null.
            getInstance().setVersion(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_VERSION, getInstance().getVersion()));
            getInstance().setGameId(
                    bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_GAMEID, getInstance().getGameId()));
            getInstance().setPlatform(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_PLATFORM, getInstance().getPlatform()));
            getInstance().setArea(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_AREA, getInstance().getArea()));
            getInstance().setAdType(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_ADTYPE, getInstance().getAdType()));
            getInstance().setPkId(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_PKID, getInstance().getPkId()));
            getInstance().setLid(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_LID, getInstance().getLid()));
        }
        // 二次配置文件
        Properties properties = MultiConfigHelper.getMultiFile(cxt);
        // Integer.parseInt throws NumberFormatException for a non-numeric value, which ends
        // initGameInfo before the channel fields are set.
        getInstance().setDebug(
                Integer.parseInt(properties.getProperty("debug", "0") == null ? "0" : properties
                        .getProperty("debug", "0")));
        getInstance().setServerDebug(
                Integer.parseInt(properties.getProperty("serverdebug", "0") == null ? "0" : properties
                        .getProperty("serverdebug", "0")));
        getInstance().setTest(
                Integer.parseInt(properties.getProperty("test", "0") == null ? "0" : properties
                        .getProperty("test", "0")));

        // When the channel map is present it overrides the XML for these five fields, even if the
        // XML held values for them.
        Map<String, String> channelMap = WalleChannelReader.getRyChannelInfoMap(cxt);

        // Map.get returns null for a missing key, so a map without "appid", for example, stores
        // null in appId rather than keeping the default.
        if(channelMap != null){
            getInstance().setAppId(channelMap.get("appid"));
            getInstance().setPcId(channelMap.get("pcid"));

            getInstance().setChannel(channelMap.get("channelid"));
            getInstance().setAdId(channelMap.get("adid"));
            // A missing "packtype" key throws NullPointerException through requireNonNull, and a
            // non-numeric one throws NumberFormatException.
            getInstance().setPackType(Integer.parseInt(Objects.requireNonNull(channelMap.get("packtype"))));
        } else if (bundle_gameinfo != null) {
            getInstance().setAppId(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_APPID, getInstance().getAppId()));
            getInstance().setPcId(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_PCID, getInstance().getPcId()));
            getInstance().setChannel(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_CHANNEL, getInstance().getChannel()));
            getInstance().setAdId(bundle_gameinfo.getString(InfoConfigHelper.CONFIG_NODE_ADID, getInstance().getAdId()));
            getInstance().setPackType(bundle_gameinfo.getInt(InfoConfigHelper.CONFIG_NODE_PACKTYPE, getInstance().getPackType()));
        }
    }

    /**
     * 清除用户登录信息
     */
    public static void clearRoleInfo(){
        // Server, name and id become empty strings while the level becomes "0"; the empty name
        // passes harmlessly through the escaping in its setter.
        GameInfo.getInstance().setServer("");
        GameInfo.getInstance().setServerName("");
        GameInfo.getInstance().setRoleId("");
        GameInfo.getInstance().setRoleName("");
        GameInfo.getInstance().setRoleLevel("0");
    }

    /**
     * 获取设备标识：未获取到imei时返回oaId
     * @return
     */
    public String getIdfa(){
        // imei keeps "0x00" until setImei stores something else, and until then the OAID is
        // reported as the device identifier.
        if("0x00".equals(imei)){
            return oaId;
        }else{
            return imei;
        }
    }

    /**
     * 获取应用版本
     * @return
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Reads versionName from the installed package; if the package lookup fails, appVersion holds
     * a fixed Chinese message instead of a version.
     */
    private void setAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion  = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "未检测到游戏版本";
        }
    }

    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public int getServerDebug() {
        return serverDebug;
    }

    public void setServerDebug(int serverDebug) {
        this.serverDebug = serverDebug;
    }

    public int getTest() {
        return test;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId =appId;
    }

    public String getPcId() {
        return pcId;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLogintime1() {
        return logintime1;
    }

    public void setLogintime1(long logintime1) {
        this.logintime1 = logintime1;
    }

    public long getLogintime2() {
        return logintime2;
    }

    public void setLogintime2(long logintime2) {
        this.logintime2 = logintime2;
    }

    public int getLoginmemory1() {
        return loginmemory1;
    }

    public void setLoginmemory1(int loginmemory1) {
        this.loginmemory1 = loginmemory1;
    }

    public int getLoginmemory2() {
        return loginmemory2;
    }

    public void setLoginmemory2(int loginmemory2) {
        this.loginmemory2 = loginmemory2;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOufo() {
        return oufo;
    }

    public void setOufo(String oufo) {
        this.oufo = oufo;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        // Percent-encodes '#', '?' and '&', for example "A&B#1" becomes "A%26B%231"; a null
        // argument throws NullPointerException.
        this.serverName = serverName.replace("#","%23").replace("?","%3F").replace("&","%26");
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        // Same escaping as setServerName: "Tom?" is stored as "Tom%3F".
        this.roleName = roleName.replace("#","%23").replace("?","%3F").replace("&","%26");
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOaId() {
        return oaId;
    }

    public void setOaId(String oaId) {
        this.oaId = oaId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getWifiIp() {
        return wifiIp;
    }

    public void setWifiIp(String wifiIp) {
        this.wifiIp = wifiIp;
    }


    public Boolean getSendPlatformLog() {
        return isSendPlatformLog;
    }

    public void setSendPlatformLog(Boolean sendPlatformLog) {
        isSendPlatformLog = sendPlatformLog;
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "debug=" + debug +
                ", serverDebug=" + serverDebug +
                ", test=" + test +
                ", gameId='" + gameId + '\'' +
                ", appId='" + appId + '\'' +
                ", pcId='" + pcId + '\'' +
                ", pkId='" + pkId + '\'' +
                ", channel='" + channel + '\'' +
                ", platform='" + platform + '\'' +
                ", version='" + version + '\'' +
                ", area='" + area + '\'' +
                ", adId='" + adId + '\'' +
                ", status='" + status + '\'' +
                ", logintime1=" + logintime1 +
                ", logintime2=" + logintime2 +
                ", loginmemory1=" + loginmemory1 +
                ", loginmemory2=" + loginmemory2 +
                ", info='" + info + '\'' +
                ", oufo='" + oufo + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", server='" + server + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", adType='" + adType + '\'' +
                ", lid='" + lid + '\'' +
                ", packType=" + packType +
                ", mac='" + mac + '\'' +
                ", oaId='" + oaId + '\'' +
                ", imei='" + imei + '\'' +
                ", wifiIp='" + wifiIp + '\'' +
                ", isSendPlatformLog=" + isSendPlatformLog +
                '}';
    }

    /**
     * Both gameId and pkId must differ from "0"; pkId starts as "0", so this stays false until the
     * XML or a caller sets it.
     */
    public boolean isInit() {
        if (gameId.equals("0") || pkId.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * 游戏地址
     * @return
     */
    public String getUrl() {
        // An uninitialized state only prints a stack trace, and the address is still built from
        // whatever values are present.
        if (!isInit()) {
            try {
                throw new Exception("游戏参数未初始化");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Values go into the query string as they are, except that spaces in device become '-'.
        // agreement_type is the text between the last '_' and the last '.' of PRIVACY_POLICY, so a
        // value ending in "_3.html" yields "3"; with no '_' the text runs from the start up to the
        // last '.'.
        return ConstantsKt.getGAME_URL() + "?" + "gid=" + gameId + "&" + "pkid=" + pkId + "&" + "pcid=" + pcId + "&" + "cid=" + channel +
                "&" + "aid=" + adId +"&" + "appid=" + appId +"&" + "idfv=" + androidId +"&" + "pid=" + platform +"&" + "idfa=" + getIdfa() +
                "&" + "net_type=" + netState + "&" + "device_name=" + device.replace(" ", "-") + "&" + "model=" + osVersion +
                "&" + "os=android&osid=1&android_sdkver=" + version +
                "&" + "agreement_type=" + OutilString.PRIVACY_POLICY.substring(OutilString.PRIVACY_POLICY.lastIndexOf('_')+1, OutilString.PRIVACY_POLICY.lastIndexOf('.')) +
                "&" + "brand=android&uid=" + LoginInfomayi.zhognshangUid+ "&" + "token=" + LoginInfomayi.zhognshangToken + "&" + "privacy_mode=" + privacyMode;
    }
}
