/*
 * Holds the backend endpoints as String constants. Each one joins the https production host or the
 * test host with a path, so every value is fixed when the class is compiled.
 */
package com.peltetra.means;

/**
 * 后台地址与文件名
 */
public class OutilString {
    /** 接口主域名，HostChecker 用检测通过的域名替换它 */
    public static final String BASE_DOMAIN = "api.basedata.example";
    /**
     * These are constant expressions, so javac copies their values into the classes that use them.
     * Changing a host means those callers must be rebuilt as well.
     */
    private static final String BASE = "https://" + BASE_DOMAIN;
    private static final String BASE_TEST = "https://test.basedata.example";

    /** 二次配置文件(assets)，须含 test 项 */
    public static final String CONFIG_FILE = "RZSmulti.properties";

    /** 隐私政策，文件名末段为协议类型 */
    public static final String PRIVACY_POLICY = "https://h5.gamedata.example/agreement/privacy_policy_1.html";

    public static final String IP = BASE + "/api/getIp.php";
    public static final String CHECK_HOST = BASE + "/api/checkHost.php";
    public static final String UNIONINIT = BASE + "/sdk/unionInit.php";
    /**
     * Names ending in TEST or test share the path of their production twin and differ only in
     * host; there are five such pairs.
     */
    public static final String UNIONINITTEST = BASE_TEST + "/sdk/unionInit.php";
    public static final String LOGINUNION = BASE + "/sdk/unionLogin.php";
    public static final String LOGINUNIONtest = BASE_TEST + "/sdk/unionLogin.php";
    public static final String PAYURLUNION = BASE + "/sdk/unionPay.php";
    public static final String PAYURLUNIONtest = BASE_TEST + "/sdk/unionPay.php";
    public static final String RegistTemp = BASE + "/sdk/register.php";
    public static final String TONGJI = BASE + "/tongji/tongji.php";
    public static final String TONGJItest = BASE_TEST + "/tongji/tongji.php";
    public static final String TONGJIUNION = BASE + "/tongji/tongjiUnion.php";
    public static final String TONGJIUNIONTEST = BASE_TEST + "/tongji/tongjiUnion.php";
    public static final String ConversionTemp = BASE + "/tongji/conversion.php";
    /**
     * TRACK_LOG_URL sits on the production host, like every endpoint without a test suffix.
     */
    public static final String TRACK_LOG_URL = BASE + "/tongji/testLog.php";
    public static final String FloatKefu = BASE + "/sdk/floatKefu.php";
    public static final String SWITCHSDK = BASE + "/sdk/switchSdk.php";
    public static final String SPLASH_MINI_GAME = BASE + "/sdk/splashMiniGame.php";
    public static final String UPLOAD_FORUM_IMG = BASE + "/forum/uploadImg.php";
    public static final String RED_PACKET_BENEFITS_LIST = BASE + "/redpacket/benefitsList.php";
    public static final String GET_MANUAL_VIP = BASE + "/vip/getManualVip.php";
    public static final String CHECK_VIP_UPLOAD = BASE + "/vip/checkVipUpload.php";
    public static final String MARKET_GAME_URL = BASE + "/market/gameUrl.php";
}
