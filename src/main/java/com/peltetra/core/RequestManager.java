/*
 * Builds and posts the SDK's HTTP form requests: login, registration, payment and init calls, a
 * family of signed statistics reports, error reports, domain checks and photo uploads. Report
 * methods read ids from the GameInfo singleton into a RequestParams, encode game fields as gdata
 * JSON, and sign the sorted pdata and gdata key=value pieces plus the record time with getMd5.
 * Each report is then posted to a test or live URL picked from config flags and the platform id.
 * Sending goes through private sendRequest and sendNotJsonRequest overloads, which rewrite the
 * host with HostChecker, post through AppClientmayi and deliver replies on the main looper to a
 * RequestCallBack. Shared state is the isInit flag, which turns the 3000 ms report delay to zero
 * once statisticsInitImpl has run, and the waitDialog that those senders show and dismiss.
 */
package com.peltetra.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorbenia.rywebshell.extensions.LiveEventBusExtensionKt;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.common.luban.CompressionPredicate;
import com.soldano.common.luban.Luban;
import com.soldano.common.luban.OnCompressListener;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.means.ZS_tongji_onlie_server;
import com.peltetra.msdk.api.HostChecker;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.DeviceInfoUtils;
import com.peltetra.utils.LogUtil;
import com.rtgsdkUi.view.com.RyWaitProgressDialog;
import com.rzm.downloadlibrary.utils.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求工具类
 */
public class RequestManager {

    /**
     * Second statistics URL; onlineSend posts its report here as well, but only while this string
     * is non-empty.
     */
    private String mSecondUrlStat = "";
    /**
     * Starts as "1" and is replaced in the constructor with GameInfo's platform id.
     */
    private String mSecondUrlPid = "1";
    /**
     * Context given at construction; it feeds the config reads, OutilInfo device lookups, SPUtils
     * calls and the wait dialogs created by this class.
     */
    private Context mContext;
    /**
     * One progress dialog shared by the senders: it is created lazily by the first request that
     * asks for it. The reply handler of any sender that dismisses it does so if it is showing, so
     * the first reply to arrive closes it even while other requests are still pending.
     */
    private RyWaitProgressDialog waitDialog;
    private String payName;

    /**
     * Calls GameInfo.getInstance().getPlatform() directly, so a null GameInfo instance throws
     * NullPointerException at construction.
     */
    public RequestManager(Context context) {
        mContext = context;
        mSecondUrlPid = GameInfo.getInstance().getPlatform();
        LogUtil.d("地址。。。。。。。。" + mSecondUrlStat);
    }

    /**
     * 支付平台请求
     */
    public void payPlatformRequest(RequestParams params, HashMap<String, String> payInfo, RequestCallBack requestCallback, boolean showWait) {
        // Copies the order from payInfo into params. Several server keys differ from the map keys
        // read: role comes from "rolename", goodsName from "goodName" and adtype from "atype",
        // while "roleid" is sent under both role_id and roleid. A key absent from payInfo gives
        // get() a null for the plain string entries.
        params.put("gameOrder", payInfo.get("gameOrder"));
        params.put("game", payInfo.get("game"));
        params.put("server", payInfo.get("server"));
        params.put("money", payInfo.get("money"));
        params.put("role", payInfo.get("rolename"));
        params.put("role_id", payInfo.get("roleid"));
        params.put("roleid", payInfo.get("roleid"));
        params.put("uid", payInfo.get("uid"));
        params.put("userIP", payInfo.get("userIP"));
        // pid, areaid, cid, aid and atype are parsed with Integer.parseInt, so these five must be
        // present and decimal integers. A missing key or text such as "" throws
        // NumberFormatException before anything is sent.
        params.put("pid", Integer.parseInt(payInfo.get("pid")));
        params.put("areaid", Integer.parseInt(payInfo.get("areaid")));
        params.put("token", payInfo.get("token"));
        params.put("roleLevel", payInfo.get("roleLevel"));
        params.put("goodsId", payInfo.get("goodsId"));
        params.put("goodsNum", payInfo.get("goodsNum"));
        params.put("goodsName", payInfo.get("goodName"));
        params.put("pdata", payInfo.get("pdata"));
        params.put("cid", Integer.parseInt(payInfo.get("cid")));
        params.put("aid", Integer.parseInt(payInfo.get("aid")));
        params.put("adtype", Integer.parseInt(payInfo.get("atype")));
        params.put("vipLevel", payInfo.get("vipLevel"));
        params.put("pkid", payInfo.get("pkid"));
        params.put("mac", payInfo.get("mac"));
        params.put("appid", GameInfo.getInstance().getAppId());
        LogUtil.d("支付上传服务器" + params);

        // The config file is read again on every call; its "test" entry picks the test pay URL
        // when it equals "1" and the live one otherwise. Properties.get returns null for a missing
        // key, so the file must define test or the equals call throws NullPointerException.
        Properties thisproperties = OutilTool.readProperties(mContext,
                OutilString.CONFIG_FILE);
        if (thisproperties.get("test").equals("1")) {
            sendRequest(OutilString.PAYURLUNIONtest, params, requestCallback, showWait);
        } else {
            LogUtil.d("我进入请求联运的支付了");
            sendRequest(OutilString.PAYURLUNION, params, requestCallback, showWait);
        }


    }

    /**
     * 平台登录请求
     */
    public void loginPlatformRequest(RequestParams params, String puid, String ptoken,
                                    String paccount, LoginInfomayi loginInfo, RequestCallBack requestCallback,
                                    boolean showWait) {
        // Merges the platform credentials and the values held by loginInfo into the caller's
        // params, then records a smaller JSON copy in GameInfo before posting.
        params.put("puid", puid);// 平台 UID
        params.put("ptoken", ptoken);// 平台 token
        params.put("paccount", paccount);// 平台账号
        // IP, game, platform, area and channel come from the loginInfo object; pcid, adtype, pkid
        // and appid come from the GameInfo singleton, and aid from a static on LoginInfomayi.
        params.put("ip", loginInfo.getthisIp());
        params.put("gameid", loginInfo.getgameId());
        params.put("pid", loginInfo.getplamId());
        params.put("areaid", loginInfo.getareaId());
        params.put("cid", loginInfo.getchannel());
        params.put("pcid", GameInfo.getInstance().getPcId());
        params.put("aid", LoginInfomayi.getAid());
        params.put("adtype", GameInfo.getInstance().getAdType());
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("appid", GameInfo.getInstance().getAppId());
        // This JSON keeps puid, ip, gameid, pid, areaid, cid and aid but not the token or account.
        // GameInfo.setInfo stores it, and statisticsLoginPower later reports GameInfo.getInfo() as
        // its "in" field and signs it. If a JSONException stops the puts partway, the partly built
        // object is still stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("puid", puid);// 平台 UID
            jsonObject.put("ip", loginInfo.getthisIp());
            jsonObject.put("gameid", loginInfo.getgameId());
            jsonObject.put("pid", loginInfo.getplamId());
            jsonObject.put("areaid", loginInfo.getareaId());
            jsonObject.put("cid", loginInfo.getchannel());
            jsonObject.put("aid", LoginInfomayi.getAid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*
         *
         * 登录调用
         */
        GameInfo.getInstance().setInfo(jsonObject.toString());
        LogUtil.d("登录上传服务器" + params);
        // Same test switch as payPlatformRequest: the "test" entry of the config file must exist,
        // and "1" routes to the test login URL.
        Properties thisproperties = OutilTool.readProperties(mContext,
                OutilString.CONFIG_FILE);
        if (thisproperties.get("test").equals("1")) {
            sendRequest(OutilString.LOGINUNIONtest, params, requestCallback, showWait);
        } else {
            sendRequest(OutilString.LOGINUNION, params, requestCallback, showWait);
        }
    }

    /**
     * 应用宝登录后注册
     *
     * @param pdata    基本环境参数 JSON 格式
     * @param uid      用户 uid
     * @param openId   用户 openid
     * @param token    用户 token
     * @param callback 回调
     */
    public void regist(String pdata, String uid, String openId, String token,
                       RequestCallBack callback, Boolean showWait) {
        // Builds a fresh params object from GameInfo, so unlike the login and pay requests nothing
        // comes from the caller except pdata, the user ids and the token.
        RequestParams params = new RequestParams();
        params.put("gameid", GameInfo.getInstance().getGameId());// 游戏 ID
        params.put("pid", GameInfo.getInstance().getPlatform());// 平台 ID
        params.put("areaid", GameInfo.getInstance().getArea());// 区域 ID
        params.put("cid", GameInfo.getInstance().getChannel());// 渠道ID
        params.put("aid", GameInfo.getInstance().getAdId());// 活动ID
        params.put("adtype", GameInfo.getInstance().getAdType());// 来源id
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        params.put("pkid", GameInfo.getInstance().getPkId());//包id
        params.put("appid",GameInfo.getInstance().getAppId());

        params.put("uid", uid);// 用户 uid
        params.put("openid", openId);// 用户 openid
        params.put("token", token);// 用户 token
        // As in loginPlatformRequest, a summary without uid, openid or token replaces GameInfo's
        // info string, which statisticsLoginPower later reports as "in".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameid", GameInfo.getInstance().getGameId());
            jsonObject.put("pid", GameInfo.getInstance().getPlatform());
            jsonObject.put("areaid", GameInfo.getInstance().getArea());
            jsonObject.put("cid", GameInfo.getInstance().getChannel());
            jsonObject.put("aid", GameInfo.getInstance().getAdId());
            jsonObject.put("adtype", GameInfo.getInstance().getAdType());
            jsonObject.put("pdata", pdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameInfo.getInstance().setInfo(jsonObject.toString());
        LogUtil.d("应用宝登录后注册" + params);
        // The config must still contain "test", since get(...).equals runs before the request is
        // sent.
        Properties thisproperties = OutilTool.readProperties(mContext,
                OutilString.CONFIG_FILE);
        if (thisproperties.get("test").equals("1")) {
            sendRequest(OutilString.RegistTemp, params, callback, showWait);
        } else {
            sendRequest(OutilString.RegistTemp, params, callback, showWait);
        }
    }

    int delayMillis = 3000;

    /**
     * Delay for the posted statistics reports: 3000 ms until statisticsInitImpl has set isInit,
     * then 0. For example a login_view report made before init waits three seconds on the main
     * looper, while one made afterwards is queued at once.
     */
    private int getDelayMillis() {
        if (isInit) {
            return 0;
        }
        return 3000;
    }

    /**
     * Builds the signed "open" report. The caller's pdata must be JSON carrying all thirteen
     * device keys that signPdataStringmayi reads. idfa is overwritten here with GameInfo's IMEI
     * value before both sending and signing, so the sent and signed values agree. When closeSend
     * is true the params are built and isInit is set, but nothing is posted.
     */
    private void statisticsInitImpl(RequestCallBack requestCallback, String pdata, boolean closeSend) {
        // Set before anything that can throw, so even when a parseInt below fails, later reports
        // already get the zero delay.
        isInit = true;
        RequestParams params = new RequestParams();
        try {
            // If pdata is not valid JSON the catch keeps the original text; signPdataStringmayi
            // then also fails to parse it and contributes an empty string to the signature.
            JSONObject jsonObject = new JSONObject(pdata);
            jsonObject.put("idfa", GameInfo.getInstance().getImei());
            pdata = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        // Each id is parsed to an int, so a non-numeric or empty value throws
        // NumberFormatException and no report is built.
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        // java.sql.Date wraps currentTimeMillis, so time is plain epoch milliseconds; the same
        // number is sent as rectime and appended to the signed text.
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        // toLowerCase leaves digits unchanged, so timeText equals the decimal time that the other
        // reports concatenate directly; for example 123456789 gives "123456789".
        String timeText = String.valueOf(time).toLowerCase(Locale.ROOT);
        params.put("rectime", time);// 日志时间
        params.put("type", "open");// 上报类型 (open为初始化上报)
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());
        params.put("mac",GameInfo.getInstance().getMac());
        params.put("appid", GameInfo.getInstance().getAppId());

        params.put("idfa2", GameInfo.getInstance().getOaId());//oaid
        // SPUtils.get falls back to "0"; the stored value becomes an extra param only when it is
        // neither "0" nor empty, and it is not part of the signed text.
        Object adId = SPUtils.get(mContext,"adId","0");
        if (adId!= null&&!adId.equals("0")&&!adId.equals("")){
            params.put("yinghe_adid", adId);//影鹤adid
        }

        // The signed pieces mirror the gdata keys, each written as "key=value&" with the unparsed
        // string. signGdataStringmayi sorts them, so the order they are added in does not matter.
        // pkid, pcid, lid, mac and appid are sent but not signed.
        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);
        // Signature is the MD5 of sorted pdata pieces, then sorted gdata pieces, then the time.
        // For example a gdata part of "adtype=0&aid=3&areaId=1&cid=2&game=5&pid=1&" and time 1000
        // gives the pdata text followed by that string and then "1000" as the hashed input.
        String sign = getMd5(pdataStringGet + gdataStringGet + timeText);
        params.put("sign", sign);

        // closeSend true stops here: the report is signed but neither queued nor sent.
        if (!closeSend){
            LogUtil.e("12312313", "" + GameInfo.getInstance().getServerDebug());
            // Reports are sent only when GameInfo's server debug value is 1; any other value drops
            // the report without calling requestCallback.
            if (GameInfo.getInstance().getServerDebug() == 1) {
                // The Runnable runs on the main looper after getDelayMillis(), which is already 0
                // here because isInit was set at the top. Platform and test mode are read when it
                // runs, whereas the params were fixed when this method ran.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Platform "1" goes to the single-platform statistics URL and any other
                        // platform to the union one; getTest() == 1 selects the test variant of
                        // either. The five-argument sendRequest is used, so the callback receives
                        // each successful body.
                        if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计初始化单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJItest, params,
                                        requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJI, params,
                                        requestCallback, false, true);
                            }

                        } else {
                            LogUtil.d("统计初始化多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJIUNIONTEST, params,
                                        requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false, true);
                            }
                        }
                    }
                }, getDelayMillis());
            }
        }
    }

    /**
     * Set to true by statisticsInitImpl and read by getDelayMillis; nothing in this class sets it
     * back to false, so once an init report has been prepared, later getDelayMillis() calls return
     * 0.
     */
    boolean isInit = false;

    // 登录入口之前的统计----
    public void statisticsLoginEntryBefore(RequestCallBack requestCallback,
                                           String pdata) {
        // entry_before report: unlike the init report, gdata includes the uid and server, and only
        // pid is parsed to an int while the other ids go in as strings. It is posted through
        // sendNotJsonRequest, so a reply whose what is neither -1 nor 1 produces no callback.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式

        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);
        gdataMap.put("cid",
                GameInfo.getInstance().getChannel());// --渠道id
        gdataMap.put("aid",
                GameInfo.getInstance().getAdId());// 活动id
        gdataMap.put("game",
                GameInfo.getInstance().getGameId());// --游戏ID
        gdataMap.put("areaId",
                GameInfo.getInstance().getArea());// 区Id
        gdataMap.put("server",
                GameInfo.getInstance().getServer());// 区服Id
        gdataMap.put("adtype",
                GameInfo.getInstance().getAdType());// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 上报时间
        params.put("type", "entry_before");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac
        params.put("appid",GameInfo.getInstance().getAppId());//APPID

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("server=" + GameInfo.getInstance().getServer() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        // Sending is gated and routed the same way as the init report, but the delay is 3000 ms
        // unless statisticsInitImpl has already run.
        if (GameInfo.getInstance().getServerDebug() == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                if (GameInfo.getInstance().getPlatform().equals("1")) {
                    LogUtil.d("统计entry_before单", params.toString());
                    if (GameInfo.getInstance().getTest() == 1) {
                        sendNotJsonRequest(OutilString.TONGJItest, params,
                                requestCallback, false);
                    } else {
                        sendNotJsonRequest(OutilString.TONGJI, params,
                                requestCallback, false);
                    }

                } else {
                    LogUtil.d("统计entry_before多", params.toString());
                    if (GameInfo.getInstance().getTest() == 1) {
                        sendNotJsonRequest(OutilString.TONGJIUNIONTEST, params,
                                requestCallback, false);
                    } else {
                        sendNotJsonRequest(OutilString.TONGJIUNION, params,
                                requestCallback, false);
                    }

                }
                }
            }, getDelayMillis());
        }
    }

    // 统计 game_view
    public void statisticsLogingame_view(RequestCallBack requestCallback,
                                         String pdata) {
        // game_view report: adds role id and role level to the entry_before fields. Both go into
        // gdata and the signature as unparsed strings, so an empty role level is sent as "" and
        // signed as "roleLevel=&".
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);
        gdataMap.put("cid",
                GameInfo.getInstance().getChannel());// --渠道id
        gdataMap.put("aid",
                GameInfo.getInstance().getAdId());// 活动id
        gdataMap.put("game",
                GameInfo.getInstance().getGameId());// --游戏ID
        gdataMap.put("areaId",
                GameInfo.getInstance().getArea());// 区Id
        gdataMap.put("server",
                GameInfo.getInstance().getServer());// 区服Id
        gdataMap.put("adtype",
                GameInfo.getInstance().getAdType());// 来源id
        // role here carries getRoleId, while statisticsCreateRole and statisticsLevel put
        // getRoleName under the same key.
        gdataMap.put("role",
                GameInfo.getInstance().getRoleId());
        gdataMap.put("roleLevel",
                GameInfo.getInstance().getRoleLevel());
        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 上报时间
        params.put("type", "game_view");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac
        params.put("appid",GameInfo.getInstance().getAppId());

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("server=" + GameInfo.getInstance().getServer() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        list.add("role=" + GameInfo.getInstance().getRoleId()+"&");
        list.add("roleLevel=" + GameInfo.getInstance().getRoleLevel()+"&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {

            // Same main-looper delay and platform and test routing as the other reports; a null
            // requestCallback is allowed because sendNotJsonRequest checks it before each call.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计gameview单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJItest, params,
                                        requestCallback, false);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJI, params,
                                        requestCallback, false);
                            }

                    } else {
                            LogUtil.d("统计gameview多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, false);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false);
                            }

                    }
                }
            }, getDelayMillis());
        }

    }

    /**
     * 上传测试日志统计
     */
    public void uploadTestLogDataTrack(RequestParams params) {
        // Uses the three-argument sendRequest, which posts without a wait dialog and only logs the
        // reply; a null callback is fine because it is touched only when the URL is empty.
        sendRequest(OutilString.TRACK_LOG_URL, params, null);
    }

    // 登录界面
    public void statisticsLoginView(RequestCallBack requestCallback,
                                         String pdata, boolean isShow) {
        // login_view report: same gdata fields as the init report, with every id parsed to an int.
        // isShow is passed on as showWait, so a true value shows the shared wait dialog when the
        // delayed post runs on the main thread.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "login_view");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac地址
        params.put("appid",GameInfo.getInstance().getAppId());


        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计登录界面单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJItest, params,
                                        requestCallback, isShow);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJI, params,
                                        requestCallback, isShow);
                            }

                    } else {
                            LogUtil.d("统计登录界面多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, isShow);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, isShow);
                            }

                    }
                }
            }, getDelayMillis());
        }
    }

    /**
     * 获取IP
     */
    public void getWIFItimeip(RequestCallBack requestCallback, Boolean showWait) {
        // Posts an empty parameter set to the IP URL without the JSON step; the reply reaches
        // requestCallback after encodingToStr has decoded its escapes.
        RequestParams params = new RequestParams();
        sendNotJsonRequest(OutilString.IP, params, requestCallback,
                showWait);
    }

    public void sendConversionData(String uid,String time,int event) {
        // Unsigned conversion event with no callback and no wait dialog, so its outcome is only
        // logged.
        final RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("time", time);
        params.put("event", event);
        OutilInfo outilInfo = new OutilInfo();
        params.put("did", outilInfo.getZsandroidid(mContext));
        params.put("gid", GameInfo.getInstance().getGameId());
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("aid", GameInfo.getInstance().getAdId());
        sendNotJsonRequest(OutilString.ConversionTemp, params, null, false);
    }

    // 统计登录性能
    public void statisticsLoginPower(RequestCallBack requestCallback,
                                           String pdata) {
        // login_monitor report: measures the login by the difference of two timestamps and of two
        // memory readings kept in GameInfo, and echoes GameInfo's stored info and oufo strings as
        // "in" and "out". These values are read at once, so they must be recorded before this
        // call.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("type",
                1);
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);// 用户id
        // status is parsed for gdata but signed from the raw getStatus() text; a non-numeric
        // status throws NumberFormatException before sending.
        gdataMap.put("status",
                Integer.parseInt(GameInfo.getInstance().getStatus()));// 状态
        // For example getLogintime1() = 1000 and getLogintime2() = 1450 give cost_time 450; the
        // same subtraction is repeated in the signed list below, so both must use the same
        // getters.
        gdataMap.put("cost_time",
                GameInfo.getInstance().getLogintime2()-GameInfo.getInstance().getLogintime1());// 耗时
        // Appending "" turns the memory difference into a string in gdata, while the signed piece
        // uses the number's default text, which is the same characters; for example 2048 minus
        // 1024 gives "1024" in both.
        gdataMap.put("memory",
                GameInfo.getInstance().getLoginmemory2()-GameInfo.getInstance().getLoginmemory1() + "");// 内存差
        gdataMap.put("request_time",
                GameInfo.getInstance().getLogintime1());// 请求时间
        // getInfo() holds the JSON summary stored by loginPlatformRequest or regist, whichever ran
        // last.
        gdataMap.put("in",
                GameInfo.getInstance().getInfo());// 请求数据
        gdataMap.put("out",
                GameInfo.getInstance().getOufo());// 响应数据
        gdataMap.put("extrainfo",
                "" );
        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 上报时间
        params.put("type", "login_monitor");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());
        params.put("mac", GameInfo.getInstance().getMac());// mac地址
        params.put("roleid",GameInfo.getInstance().getRoleId());//roleid
        params.put("appid",GameInfo.getInstance().getAppId());


        // Here type is signed as the literal "type=1&" from gdata; the params also carry a
        // separate "type" of login_monitor, which is not signed.
        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("type=1&");
        list.add("uid=" +  LoginInfomayi.zhognshangUid + "&");
        list.add("status=" +  GameInfo.getInstance().getStatus() + "&");
        list.add("cost_time=" +  (GameInfo.getInstance().getLogintime2()-GameInfo.getInstance().getLogintime1()) + "&");
        list.add("memory=" +(GameInfo.getInstance().getLoginmemory2()-GameInfo.getInstance().getLoginmemory1())+ "&");
        list.add("request_time=" +  GameInfo.getInstance().getLogintime1() + "&");
        list.add("in=" +  GameInfo.getInstance().getInfo() + "&");
        list.add("out=" +  GameInfo.getInstance().getOufo() + "&");
        list.add("extrainfo=&");

        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        LogUtil.e("zss","Power is init: "+isInit);
        if (GameInfo.getInstance().getServerDebug() == 1) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计登录性能单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJItest, params,
                                        requestCallback, false);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJI, params,
                                        requestCallback, false);
                            }

                        } else {
                            LogUtil.d("统计登录性能多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendNotJsonRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, false);
                            } else {
                                sendNotJsonRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false);
                            }
                    }
                }
            }, getDelayMillis());
        }
    }

    //                    登录成功信息
    public void statisticsLoginInfo(RequestCallBack requestCallback,
                                         String pdata) {
        // login report: delay and routing match the init report, and the five-argument sendRequest
        // is used. roleid is sent but left out of the signature.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);// 用户id
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "login");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());
        params.put("roleid",GameInfo.getInstance().getRoleId());
        params.put("appid",GameInfo.getInstance().getAppId());

        Object adId = SPUtils.get(mContext,"adId","0");
        if (adId!= null&&!adId.equals("0")&&!adId.equals("")){
            params.put("yinghe_adid", adId);//影鹤adid
        }

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计登录成功信息单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJItest, params,
                                        requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJI, params,
                                        requestCallback, false, true);
                            }

                        } else {
                            LogUtil.d("统计登录成功信息多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false, true);
                            }

                    }
                }
            }, getDelayMillis());
        }
    }

    //                    选服入口
    public void statisticsLoginEntry(RequestCallBack requestCallback,
                                    String pdata) {
        // entry report: server stays a string while roleLevel is parsed to an int, so an empty
        // role level throws NumberFormatException here, unlike game_view which sends it unparsed.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);// 用户id
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
            gdataMap.put("server",
                    GameInfo.getInstance().getServer());// 区服Id

        gdataMap.put("roleLevel",
                Integer.parseInt(GameInfo.getInstance().getRoleLevel()));// 角色等级
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "entry");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac
        params.put("roleid",GameInfo.getInstance().getRoleId());
        params.put("appid",GameInfo.getInstance().getAppId());

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
            list.add("server=" + GameInfo.getInstance().getServer() + "&");
        list.add("roleLevel=" + GameInfo.getInstance().getRoleLevel() + "&");

        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计选服信息单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJItest, params,
                                        requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJI, params,
                                        requestCallback, false, true);
                            }

                    } else {
                            LogUtil.d("统计选服信息多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false, true);
                            }

                    }
                }
            }, getDelayMillis());
        }
    }

    //                    创角信息
    public void statisticsCreateRole(RequestCallBack requestCallback,
                                     String pdata) {
        // role report: gdata role carries the role name, and roleid travels as a separate,
        // unsigned param.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);// 用户id
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
        gdataMap.put("server",
                GameInfo.getInstance().getServer());// 区服Id
        gdataMap.put("role",
                GameInfo.getInstance().getRoleName());// 角色名
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id
        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "role");// 上报类型
        params.put("pkid", GameInfo.getInstance().getPkId());// 信息包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac
        params.put("roleid",GameInfo.getInstance().getRoleId());
        params.put("appid",GameInfo.getInstance().getAppId());

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("server=" + GameInfo.getInstance().getServer() + "&");
        list.add("role=" + GameInfo.getInstance().getRoleName() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (GameInfo.getInstance().getPlatform().equals("1")) {
                            LogUtil.d("统计创建角色信息单", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJItest, params,
                                        requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJI, params,
                                        requestCallback, false, true);
                            }

                    } else {
                            LogUtil.d("统计创建角色信息多", params.toString());
                            if (GameInfo.getInstance().getTest() == 1) {
                                sendRequest(OutilString.TONGJIUNIONTEST,
                                        params, requestCallback, false, true);
                            } else {
                                sendRequest(OutilString.TONGJIUNION, params,
                                        requestCallback, false, true);
                            }

                    }
                }
            }, getDelayMillis());
        }
    }

    //            角色等级信息
    public void statisticsLevel(RequestCallBack back,
                                String pdata) {
        // level report: unlike the other GameInfo-based reports it calls sendNotJsonRequest
        // directly without a Handler, so there is no delay and isInit has no effect on it.
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid",
                Integer.parseInt(GameInfo.getInstance().getPlatform()));// 平台pid
        gdataMap.put("uid",
                LoginInfomayi.zhognshangUid);// 用户id
        gdataMap.put("cid",
                Integer.parseInt(GameInfo.getInstance().getChannel()));// --渠道id
        gdataMap.put("aid",
                Integer.parseInt(GameInfo.getInstance().getAdId()));// 活动id
        gdataMap.put("game",
                Integer.parseInt(GameInfo.getInstance().getGameId()));// --游戏ID
        gdataMap.put("areaId",
                Integer.parseInt(GameInfo.getInstance().getArea()));// 区Id
        gdataMap.put("server",
                GameInfo.getInstance().getServer());// 区服Id
        gdataMap.put("role",
                GameInfo.getInstance().getRoleName());// 角色名
        gdataMap.put("roleLevel",
                Integer.parseInt(GameInfo.getInstance().getRoleLevel()));// 角色等级
        gdataMap.put("adtype",
                Integer.parseInt(GameInfo.getInstance().getAdType()));// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "level");// 上报类型
        params.put("appid", GameInfo.getInstance().getAppId());// APPID
        params.put("pkid", GameInfo.getInstance().getPkId());// 包id
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
        params.put("mac",GameInfo.getInstance().getMac());//mac
        params.put("roleid",GameInfo.getInstance().getRoleId());//roleid

        List<String> list = new ArrayList<>();
        list.add("pid=" + GameInfo.getInstance().getPlatform() + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        list.add("cid=" + GameInfo.getInstance().getChannel() + "&");
        list.add("aid=" + GameInfo.getInstance().getAdId() + "&");
        list.add("game=" + GameInfo.getInstance().getGameId() + "&");
        list.add("areaId=" + GameInfo.getInstance().getArea() + "&");
        list.add("server=" + GameInfo.getInstance().getServer() + "&");
        list.add("role=" + GameInfo.getInstance().getRoleName() + "&");
        list.add("roleLevel=" + GameInfo.getInstance().getRoleLevel() + "&");
        list.add("adtype=" + GameInfo.getInstance().getAdType() + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值

        if (GameInfo.getInstance().getServerDebug() == 1) {
            if (GameInfo.getInstance().getPlatform().equals("1")) {
                LogUtil.d("统计角色等级单", params.toString());
                if (GameInfo.getInstance().getTest() == 1) {
                    sendNotJsonRequest(OutilString.TONGJItest, params, back,
                            false);
                } else {
                    sendNotJsonRequest(OutilString.TONGJI, params, back, false);

                }

            } else {
                LogUtil.d("统计角色等级多", params.toString());
                if (GameInfo.getInstance().getTest() == 1) {
                    sendNotJsonRequest(OutilString.TONGJIUNIONTEST, params,
                            back, false);
                } else {
                    sendNotJsonRequest(OutilString.TONGJIUNION, params, back,
                            false);
                }

            }

        }
    }

    /**
     * Sends caller-built params at once: pid 1 picks the single-platform statistics URL and any
     * other value the union one. There is no serverDebug check, no test URL and no wait dialog.
     */
    public void statisticsSplashInit(int pid, RequestParams params, RequestCallBack back) {
        boolean showWait = false;
        if (pid == 1) {
            sendRequest(OutilString.TONGJI, params,
                    back, showWait, true);
        } else {
            sendRequest(OutilString.TONGJIUNION, params,
                    back, showWait, true);
        }
    }

    public void statisticsInit(final RequestCallBack back, String pdata,boolean closeSend) {

    }

    /**
     * 获取注册图片数据
     *
     * @param gameId    游戏id
     * @param pCallBack 回调
     */
    public void getRegisterPictureInfo(String gameId, RequestCallBack pCallBack) {
        // Asks the FloatKefu endpoint for data tied to gameId through the JSON-parsing
        // sendRequest, with osid fixed at 1 and no wait dialog.
        RequestParams params = new RequestParams();
        params.put("gid", gameId);
        params.put("osid", 1);
        params.put("appid",GameInfo.getInstance().getAppId());
        sendRequest(OutilString.FloatKefu, params, pCallBack, false);
    }

    /**
     * 统计在线时长
     *
     * @param start   true 启动统计服务，false 停止
     * @param context 上下文
     */
    public void statisticsOnline(Boolean start, Context context) {
        // Starts or stops the online-time service. Everything runs inside one try, so a failure
        // inside, such as a null context reaching getApplicationContext, is only logged and the
        // caller is not told.
        try {
            if (GameInfo.getInstance() != null
                    && GameInfo.getInstance().getServerDebug() == 1) {
                if (start) {
                    // The running check is ZS_tongji_onlie_server.isServiceRunning(), not
                    // isServiceWork below; if it reports running, the static fields are left
                    // untouched.
                    if (!ZS_tongji_onlie_server.isServiceRunning()) {

                        LogUtil.d("统计五分钟一次在线" + GameInfo.getInstance());
                        // An explicit intent on the service class, pinned to this app's package
                        // with setPackage.
                        Intent intent = new Intent(
                                context.getApplicationContext(),
                                ZS_tongji_onlie_server.class);
                        intent.setPackage(context.getPackageName());
                        // 在线时长通用参数
                        ZS_tongji_onlie_server.pid = GameInfo.getInstance()
                                .getPlatform();
                        ZS_tongji_onlie_server.uid = LoginInfomayi.zhognshangUid;

                        ZS_tongji_onlie_server.cid = GameInfo.getInstance()
                                .getChannel();
                        ZS_tongji_onlie_server.aid = GameInfo.getInstance()
                                .getAdId();
                        ZS_tongji_onlie_server.game = GameInfo.getInstance()
                                .getGameId();
                        ZS_tongji_onlie_server.areaId = GameInfo.getInstance()
                                .getArea();
                        ZS_tongji_onlie_server.server = GameInfo.getInstance()
                                .getServer();
                        ZS_tongji_onlie_server.role = GameInfo.getInstance()
                                .getRoleName();
                        ZS_tongji_onlie_server.roleLevel = GameInfo
                                .getInstance().getRoleLevel();
                        ZS_tongji_onlie_server.adtype = GameInfo.getInstance()
                                .getAdType();

                        ZS_tongji_onlie_server.wifi = GameInfo.getInstance()
                                .getWifiIp();
                        ZS_tongji_onlie_server.version = GameInfo.getInstance()
                                .getVersion();

                        ZS_tongji_onlie_server.pkid = GameInfo.getInstance()
                                .getPkId();

                        // The static fields on ZS_tongji_onlie_server are assigned before
                        // startService is called, so they hold the GameInfo and LoginInfomayi
                        // values from the moment the start is requested.
                        context.startService(intent);
                    } else {
                        LogUtil.d("------------------->服务已经启动，不重新启动");
                    }

                } else {
                    // Stopping only happens when the service reports itself running; otherwise a
                    // stop request does nothing.
                    if (ZS_tongji_onlie_server.isServiceRunning()) {

                        LogUtil.d("停止统计" + GameInfo.getInstance());
                        Intent intent = new Intent(
                                context.getApplicationContext(),
                                ZS_tongji_onlie_server.class);
                        context.stopService(intent);
                    }

                }
            } else {
                LogUtil.d("------------------->getserverDebug==0");
            }
        } catch (Exception e) {
            // Catches every Exception from the block above, so a failed start or stop never
            // reaches the caller.
            LogUtil.e("tag",
                    e.getMessage() + "-------统计---------->"
                            + e.getLocalizedMessage());
        }
    }

    /**
     * 判断服务是否开启
     *
     * @param context   上下文
     * @param className 服务类名
     * @return 服务是否在运行
     */
    public boolean isServiceWork(Context context, String className) {
        // Scans the running services reported by ActivityManager for an exact match of className,
        // which must be the fully qualified name. A null ActivityManager, a null list or an empty
        // list gives false.
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = null;
        if (myAM != null) {
            // At most 100 running services are examined, and a match beyond that is not found. The
            // comparison is on the full class name, such as
            // "com.peltetra.means.ZS_tongji_onlie_server".
            myList = myAM.getRunningServices(100);
        }
        if (myList != null) {
            if (myList.size() <= 0) {
                return false;
            }
            for (int i = 0; i < myList.size(); i++) {
                // equals is case-sensitive and compares the full name, so a simple class name
                // without its package never matches.
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(className)) {
                    isWork = true;
                    break;
                }
            }
        }
        return isWork;
    }

//    角色升级在线上报
    public void onlineSend(final String pid, String uid,
                           String cid,
                           String aid,
                           String game,
                           String areaId,
                           String server,
                           String role,
                           String roleLevel,
                           String adtype, String thisIp,String version, String pkid,final RequestCallBack back) {
        // online report for the given ids. When GameInfo has a non-empty role level, its role name
        // and level replace the role and roleLevel arguments, and pcid, lid, mac, roleid and appid
        // are added; otherwise the caller's values are used and those five params are absent.
        RequestParams params = new RequestParams();
        if(GameInfo.getInstance()!=null) {
            if (!TextUtils.isEmpty(GameInfo.getInstance().getRoleLevel())) {
                roleLevel = GameInfo.getInstance().getRoleLevel();
                role = GameInfo.getInstance().getRoleName();
                params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
                params.put("lid", GameInfo.getInstance().getLid());// 本地渠道id
                params.put("mac", GameInfo.getInstance().getMac());// mac
                params.put("roleid", GameInfo.getInstance().getRoleId());//roleid
                params.put("appid", GameInfo.getInstance().getAppId());

            }
        }
        // pdata is rebuilt from thisIp and version rather than supplied by the caller. The same
        // string pdata is signed below.
        String pdata = addCommonInfo(mContext ,thisIp,version);
        params.put("pdata", pdata);// 基本环境参数 JSON 格式
        // All gdata values here are the caller's strings, none parsed, so this report cannot throw
        // NumberFormatException; pid may be empty.
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("uid",
                uid);// 用户id
        gdataMap.put("pid",
                pid);// --平台Pid
        gdataMap.put("cid",
                cid);// --渠道id
        gdataMap.put("aid",
                aid);// 活动id
        gdataMap.put("game",
                game);// --游戏ID
        gdataMap.put("areaId",
                areaId);// 区Id
        gdataMap.put("server",
                server);// 区服Id
        gdataMap.put("role",
                role);// 角色名
        gdataMap.put("roleLevel",
                roleLevel);// 角色等级
        gdataMap.put("adtype",
                adtype);// 来源id

        String gdata = gdataGet(gdataMap);
        params.put("gdata", gdata);// 游戏数据 JSON格式
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time);// 日志时间
        params.put("type", "online");// 上报类型
        params.put("pkid", pkid);// 信息包id

        // The signed pieces use the same possibly replaced role and roleLevel as gdata, so the
        // override above applies to both.
        List<String> list = new ArrayList<>();
        list.add("pid=" + pid + "&");
        list.add("uid=" + uid + "&");
        list.add("cid=" + cid + "&");
        list.add("aid=" + aid + "&");
        list.add("game=" + game + "&");
        list.add("areaId=" + areaId + "&");
        list.add("server=" + server + "&");
        list.add("role=" + role + "&");
        list.add("roleLevel=" + roleLevel + "&");
        list.add("adtype=" + adtype + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String pdataStringGet = signPdataStringmayi(pdata);

        String sign = getMd5(pdataStringGet + gdataStringGet + time);
        params.put("sign", sign);// 签名值
        // Unlike the GameInfo-based reports, sending is gated by the multi-config file:
        // serverdebug must equal "1", and its test entry picks the test URL. getProperty with a ""
        // default makes missing entries count as off.
        Properties thisproperties = MultiConfigHelper.getMultiFile(mContext);
        if (thisproperties.getProperty("serverdebug", "").equals("1")) {
            // An empty pid is treated like "1" and goes to the single-platform URL; pid must not
            // be null, since equals is called on it.
            if (pid.equals("") || pid.equals("1")) {
                LogUtil.d("统计角色在线单", params.toString());
                if (thisproperties.getProperty("test", "")
                        .equals("1")) {
//                    测试地址
                    sendNotJsonRequest(OutilString.TONGJItest, params,
                            back, false);
                } else {
                    sendNotJsonRequest(OutilString.TONGJI, params, back, false);
                }

            } else {
                LogUtil.d("统计角色在线多", params.toString());
                if (thisproperties.getProperty("test", "")
                        .equals("1")) {
//                    测试地址
                    sendNotJsonRequest(OutilString.TONGJIUNIONTEST, params,
                            back, false);
                } else {
                    sendNotJsonRequest(OutilString.TONGJIUNION, params, back,
                            false);
                }

            }
            // The same params object is posted a second time to mSecondUrlStat when that is set,
            // reusing the signature made above.
            if (!TextUtils.isEmpty(mSecondUrlStat)) {
                sendRequest(mSecondUrlStat, params, back, false);
            }
                        }
    }


    /**
     * sdk异常上报
     *
     * @param logurl 异常信息
     */
    public HashMap<String, String> statisticsSdkBug(String logurl) {
        // Builds, but does not send, the signed sdk_error report as a plain string map for the
        // caller to post. The "0" defaults, and "" for pid, remain in the report when
        // GameInfo.getInstance() is null after initGameInfo.
        String pid = "";
        String cid = "0";
        String aid = "0";
        String game = "0";
        String areaId = "0";
        String server = "0";

        //pdata上行参数
        String pdata = "";
        String pkid = "";
        String appid = "";
        String pcid = "1";
        String lid = "1";

        String mac = DeviceInfoUtils.getMacAddress();
        // GameInfo.initGameInfo(mContext) runs before the null check, so the check sees the
        // instance as it is after that call.
        GameInfo.initGameInfo(mContext);
        String signPdataString = "";
        if (GameInfo.getInstance() != null) {
            pid = GameInfo.getInstance().getPlatform();
            cid = GameInfo.getInstance().getChannel();
            aid = GameInfo.getInstance().getAdId();
            game = GameInfo.getInstance().getGameId();
            areaId = GameInfo.getInstance().getArea();
            GameInfo.getInstance().getAdType();

            pdata = addCommonInfo(mContext, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
            pkid = GameInfo.getInstance().getPkId();
            appid = GameInfo.getInstance().getAppId();
            server = GameInfo.getInstance().getServer();
            // signPdataString holds the signed pdata pairs, built from a second addCommonInfo
            // call with the same inputs as pdata. Both calls must keep the same arguments, or the
            // signature describes different JSON from what is sent.
            signPdataString = signPdataStringmayi(addCommonInfo(mContext, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion()));
            pkid = GameInfo.getInstance().getPkId();
        } else {
            // Without GameInfo the device JSON is built with empty ip and sdkver, pkid becomes "0"
            // and appid "1"; pcid and lid are "1" in both branches.
            signPdataString = signPdataStringmayi(addCommonInfo(mContext, "", ""));
            pdata = addCommonInfo(mContext, "", "");
            pkid = "0";
            appid = "1";
        }
        // A String map, so rectime is turned into text with time + ""; it is the same number
        // appended to the signed text.
        HashMap<String, String> params = new HashMap<>();
        //上行参数
        params.put("pdata", pdata);
        //用户信息参数
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid", pid);
        gdataMap.put("cid", cid);// 渠道id
        gdataMap.put("aid", aid);// 活动id
        gdataMap.put("game", game);// 游戏id
        gdataMap.put("areaId", areaId);// 区Id
        gdataMap.put("plugin_type", 1);
        // gdata carries the URL-encoded error while the signed piece below uses logurl as given.
        // For example "a b" is sent as "a+b" inside gdata but signed as "error=a b&".
        gdataMap.put("error", URLEncoder.encode(logurl));//错误上报
        gdataMap.put("server", server);//区服ID

        gdataMap.put("uid", LoginInfomayi.zhognshangUid);
        String gdatastring = gdataGet(gdataMap);
        params.put("gdata", gdatastring);
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time + "");
        params.put("type", "sdk_error");
        params.put("pkid", pkid);//包id
        params.put("pcid", pcid);//包类型id
        params.put("lid", lid);//本地渠道id 固定1
        params.put("mac", mac);//mac地址
        params.put("appid", appid);//APPID

        List<String> list = new ArrayList<>();
        list.add("pid=" + pid + "&");
        list.add("cid=" + cid + "&");
        list.add("aid=" + aid + "&");
        list.add("game=" + game + "&");
        list.add("areaId=" + areaId + "&");
        list.add("plugin_type=" + 1 + "&");
        list.add("error=" + logurl + "&");
        list.add("server=" + server + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        String gdataStringGet = signGdataStringmayi(list);
        // The pdata part here is signPdataString, built from its own addCommonInfo call; the extra
        // toString() on an already built String changes nothing.
        String sign = getMd5((signPdataString + gdataStringGet + time).toString());
        params.put("sign", sign);

        LogUtil.d("up参数" + params.toString());
        LogUtil.d("dowm参数" + pdata.toString());
        return params;
    }

    /**
     * sdk异常上报
     *
     * @param logurl 异常信息
     */
    public RequestParams statisticsHttpError(String logurl) {
        // Builds the same signed sdk_error report as statisticsSdkBug, with the same defaults and
        // signing steps, but returns RequestParams so the result can go straight to sendErrorLog.
        String pid = "";
        String cid = "0";
        String aid = "0";
        String game = "0";
        String areaId = "0";
        String server = "0";
        //pdata上行参数
        String pdata = "";
        String pkid = "";
        String appid = "";
        String pcid = "1";
        String lid = "1";

        String mac = DeviceInfoUtils.getMacAddress();
        GameInfo.initGameInfo(mContext);
        String signPdataString = "";
        if (GameInfo.getInstance() != null) {
            pid = GameInfo.getInstance().getPlatform();
            cid = GameInfo.getInstance().getChannel();
            aid = GameInfo.getInstance().getAdId();
            game = GameInfo.getInstance().getGameId();
            areaId = GameInfo.getInstance().getArea();
            server = GameInfo.getInstance().getServer();
            pkid = GameInfo.getInstance().getPkId();
            appid = GameInfo.getInstance().getAppId();
            // signPdataString and pdata come from two separate addCommonInfo calls with the
            // same arguments. They must stay in step for the signature to match the JSON sent.
            signPdataString = signPdataStringmayi(addCommonInfo(mContext, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion()));
            pdata = addCommonInfo(mContext, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        } else {
            signPdataString = signPdataStringmayi(addCommonInfo(mContext, "", ""));
            pdata = addCommonInfo(mContext, "", "");
            pkid = "0";
            appid = "1";
        }
        RequestParams params = new RequestParams();
        params.put("pdata", pdata);
        HashMap<String, Object> gdataMap = new HashMap();
        gdataMap.put("pid", pid);
        gdataMap.put("cid", cid);// 渠道id
        gdataMap.put("aid", aid);// 活动id
        gdataMap.put("game", game);// 游戏id
        gdataMap.put("areaId", areaId);// 区Id
        gdataMap.put("plugin_type", 1);
        gdataMap.put("error", URLEncoder.encode(logurl));//错误上报
        gdataMap.put("server", server);//区服ID

        gdataMap.put("uid", LoginInfomayi.zhognshangUid);
        String gdatastring = gdataGet(gdataMap);
        params.put("gdata", gdatastring);
        Date d = new Date(System.currentTimeMillis());
        long time = d.getTime();
        params.put("rectime", time + "");
        params.put("type", "sdk_error");
        params.put("pkid", pkid);//包id
        params.put("pcid", pcid);//包类型id
        params.put("lid", lid);//本地渠道id 固定1
        params.put("mac", mac);//mac地址
        params.put("appid", appid);//APPID

        List<String> list = new ArrayList<>();
        list.add("pid=" + pid + "&");
        list.add("cid=" + cid + "&");
        list.add("aid=" + aid + "&");
        list.add("game=" + game + "&");
        list.add("areaId=" + areaId + "&");
        list.add("plugin_type=" + 1 + "&");
        list.add("error=" + logurl + "&");
        list.add("server=" + server + "&");
        list.add("uid=" + LoginInfomayi.zhognshangUid + "&");
        String gdataStringGet = signGdataStringmayi(list);
        String sign = getMd5((signPdataString + gdataStringGet + time).toString());
        params.put("sign", sign);

        LogUtil.d("up参数" + params.toString());
        LogUtil.d("dowm参数" + pdata.toString());
        return params;
    }

    /**
     * Posts a prepared error report, such as the RequestParams from statisticsHttpError, to the
     * single-platform statistics URL when serverPid is "1" and to the union URL otherwise. There
     * is no test URL or serverDebug check, and serverPid must not be null.
     */
    public void sendErrorLog(final Context context, String serverPid, RequestParams params) {
        LogUtil.i("\n上报异常信息------------------------------------------》" + params.toString());
        sendRequest(serverPid.equals("1") ? OutilString.TONGJI : OutilString.TONGJIUNION, params, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                // Stored SDK errors are cleared only when the body is exactly "200"; any other
                // body, an error or a timeout leaves them in place.
                if (!TextUtils.isEmpty(result) && "200".equals(result)) {
                    SPUtils.clearSdkError(context);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {
            }

            @Override
            public void onRequestTimeout(String timeoutMsg) {
            }
        }, false);
    }


    /**
     * 签名gdata值
     *
     * @param list 待签名的键值对
     * @return 排序后拼接的字符串
     */
    public String signGdataStringmayi(List<String> list) {
        // Sorts the caller's list in place, so the list passed in is reordered as a side effect,
        // then joins the pieces with no separator beyond the "&" each piece already ends with.
        StringBuilder stringBuilder = new StringBuilder();
        // compareTo orders by UTF-16 code unit, so "=" (61) sorts before lowercase letters and
        // uppercase before lowercase. For example "adtype=0&", "aid=3&" and "areaId=1&" come out
        // in that order because their second letters are d, i and r.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });
        for (int i = 0; i < list.size(); i++) {
            stringBuilder.append(list.get(i).toString());
        }
        return stringBuilder.toString();
    }

    /**
     * 签名pdata的string值
     *
     * @param pdata 基本环境参数 JSON
     * @return 排序后拼接的字符串
     */
    public String signPdataStringmayi(String pdata) {
        // Turns the device JSON into the signed pdata text by taking thirteen fixed keys, writing
        // each as "key=value&" and sorting. An empty pdata gives "" at once; a null pdata throws
        // NullPointerException at the equals call.
        String signPdataStringGet = "";
        if (pdata.equals("")) {
            return signPdataStringGet;
        }
        try {
            JSONObject jsonObject = new JSONObject(pdata);

            // getString throws JSONException when a key is missing, which the catch turns into an
            // empty result for the whole pdata part, so pdata must contain every one of the
            // thirteen keys that addCommonInfo writes.
            String ip = jsonObject.getString("ip");
            String did = jsonObject.getString("did");
            String appver = jsonObject.getString("appver");
            String sdkver = jsonObject.getString("sdkver");
            int osid = jsonObject.getInt("osid");
            String os = jsonObject.getString("os");
            String osver = jsonObject.getString("osver");
            String dev = jsonObject.getString("dev");
            String devtype = jsonObject.getString("devtype");
            String screen = jsonObject.getString("screen");
            String mno = jsonObject.getString("mno");
            String nm = jsonObject.getString("nm");
            String idfa = jsonObject.getString("idfa");

            List<String> list = new ArrayList<>();
            list.add("ip=" + ip + "&");
            list.add("did=" + did + "&");
            list.add("appver=" + appver + "&");
            list.add("sdkver=" + sdkver + "&");
            list.add("osid=" + osid + "&");
            list.add("os=" + os + "&");
            list.add("osver=" + osver + "&");
            list.add("dev=" + dev + "&");
            list.add("devtype=" + devtype + "&");
            list.add("screen=" + screen + "&");
            list.add("mno=" + mno + "&");
            list.add("nm=" + nm + "&");
            list.add("idfa=" + idfa + "&");
            StringBuffer stringBuffer = new StringBuffer();
            // Sorted order for these keys is appver, dev, devtype, did, idfa, ip, mno, nm, os,
            // osid, osver, screen, sdkver; "dev=" precedes "devtype=" and "os=" precedes "osid="
            // because "=" sorts before letters.
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });
            for (int i = 0; i < list.size(); i++) {
                stringBuffer.append(list.get(i));
            }
            signPdataStringGet = stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signPdataStringGet;
    }

    /**
     * Produces the gdata field for the reports. The signature does not use this JSON string but
     * the separately sorted list, so the key order mapToJson produces from the HashMap does not
     * affect the sign.
     */
    public static String gdataGet(HashMap map) {
        return OutilTool.mapToJson(map);
    }

    /**
     * 获取通用参数
     *
     * @return 设备信息 JSON
     */
    public String addCommonInfo(Context context, String ip, String sdkver) {
        // Collects the thirteen device fields that signPdataStringmayi reads back, with ip and
        // sdkver from the caller and the rest from OutilInfo, OutilTool.screen and GameInfo.
        // Renaming or dropping one of these keys makes signPdataStringmayi's getString fail, which
        // leaves the pdata part of the signature empty.
        OutilInfo outilInfo = new OutilInfo();
        /*
         * 获取设备信息
		 */
        HashMap<String, Object> deviceParams = new HashMap();
        deviceParams.put("ip", ip);
        deviceParams.put("sdkver",sdkver);
        deviceParams.put("did",
                outilInfo.getZsandroidid(context));
        deviceParams.put("appver",
                outilInfo.getZsgameversion(context));
        // osid is the int 1 in this JSON; signPdataStringmayi reads it back with getInt and signs
        // "osid=1&".
        deviceParams.put("osid", 1);
        deviceParams.put("os", outilInfo.getZssystemtype());
        deviceParams.put("osver", outilInfo.getZssystemversion());
        deviceParams.put("dev", outilInfo.getZsdev());
        deviceParams.put("devtype", outilInfo.getZsdevtype());
        deviceParams.put("screen", OutilTool.screen + "");
        deviceParams.put("mno", outilInfo.getZsmno(context));
        deviceParams.put("nm", outilInfo.getNm(context));
        // With no GameInfo instance, idfa gets the literal shown instead of getIdfa(), so the
        // error-report builders can call this in their else branches.
        deviceParams.put("idfa", GameInfo.getInstance() == null ? "0x00" :GameInfo.getInstance().getIdfa());
        return OutilTool.mapToJson(deviceParams);

    }


    /**
     * 通过网络获取平台切换配置
     */
    public void initPlatformByNet(RequestCallBack requestCallback) {
        // Asks SWITCHSDK for the platform switch configuration; the request is unsigned, shows no
        // wait dialog and goes through the JSON-parsing sendRequest.
        RequestParams params = new RequestParams();
        params.put("pid", GameInfo.getInstance().getPlatform());//平台id
        params.put("gid", GameInfo.getInstance().getGameId());//游戏id
        params.put("osid", "1");
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("sdkver", GameInfo.getInstance().getVersion());
        sendRequest(OutilString.SWITCHSDK, params, requestCallback, false);

    }

    //开屏取小游戏链接
    public void getMiniGame(final String mode, final RequestParams params, RequestCallBack requestCallback) {
        // Adds its keys to the caller's params object, so the same object reused for another call
        // still carries gid, pkid, sdkver, aid, mode and osid.
        params.put("gid", GameInfo.getInstance().getGameId());//游戏id
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("sdkver", GameInfo.getInstance().getVersion());
        params.put("aid", GameInfo.getInstance().getAdId());
        params.put("mode", mode);
        params.put("osid", "1");
        sendRequest(OutilString.SPLASH_MINI_GAME, params, requestCallback, false);
    }
    /**
     * Posts an empty parameter set to url after HostChecker's host replacement and reports the
     * reply through callBack without a wait dialog.
     */
    public void checkDomain(String url,RequestCallBack callBack){
        sendRequest(url,new RequestParams(),callBack,false);
    }
    /**
     * Main sender. An empty or null URL fails fast through onRequestError before any dialog is
     * shown. Otherwise the host is rewritten by HostChecker, the form is posted through
     * AppClientmayi, and the reply Message arrives on the main looper: what -1 is a network error,
     * 1 is success, and any other value is reported as an unknown error.
     */
    private void sendRequest(final String mUrl, final RequestParams mRequestParams, final RequestCallBack requestCallBack, Boolean showWait) {
        if (TextUtils.isEmpty(mUrl)) {
            if (requestCallBack != null) {
                requestCallBack.onRequestError("请求URL为空");
            }
            return;
        }

        // The dialog is created on first use with mContext and reused afterwards; it is shown only
        // if not already visible, so overlapping requests share one dialog.
        if (showWait) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(mContext);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }

        // The replaced URL is what gets posted and logged, so log lines show the host actually
        // used.
        final String url = HostChecker.INSTANCE.replaceHost(mUrl);

        // A new Handler bound to the main looper per request, so handleMessage and the callbacks
        // run on the main thread whatever thread called this method.
        AppClientmayi.postAbsoluteUrl(url, mRequestParams, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissal happens for every reply, before the body is read, whether or not this
                // particular request asked for the dialog.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // msg.obj is turned into a string for both outcomes, and its escapes are decoded
                // by encodingToStr before logging and callbacks.
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.i("--------\n请求：" + url + "?" + mRequestParams.toString() + "\n响应：" + result);
                switch (msg.what) {
                    case -1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        }
                        break;
                    case 1: // 判断返回的数据
                        if (requestCallBack != null) {
                            requestCallBack.onRequestSuccess(result);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.optBoolean("status")) {

                                if (!url.equals(OutilString.RED_PACKET_BENEFITS_LIST)
                                        && !url.equals(OutilString.SPLASH_MINI_GAME)
                                        && !url.equals(OutilString.GET_MANUAL_VIP)
                                        && !url.equals(OutilString.CHECK_VIP_UPLOAD)
                                        && !url.equals(OutilString.MARKET_GAME_URL)) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError("未知异常" + result);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same flow as the four-argument sendRequest but without the JSON look at the body; replies
     * whose what is neither -1 nor 1 reach no callback.
     */
    private void sendNotJsonRequest(final String mUrl, final RequestParams mRequestParams, final RequestCallBack requestCallBack, Boolean showWait) {
        if (TextUtils.isEmpty(mUrl)) {
            if (requestCallBack != null) {
                requestCallBack.onRequestError("请求URL为空");
            }
            return;
        }

        if (showWait) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(mContext);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }

        final String url = HostChecker.INSTANCE.replaceHost(mUrl);

        AppClientmayi.postAbsoluteUrl(url, mRequestParams, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.i("--------\n请求：" + url + "?" + mRequestParams.toString() + "\n响应：" + result);
                switch (msg.what) {
                    case -1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        }
                        break;
                    case 1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestSuccess(result);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sender used by the init, login, entry, role and splash reports. Its empty-URL check, dialog
     * handling and host rewrite match the four-argument sendRequest; on what 1 the callback
     * receives the body, and replies whose what is neither -1 nor 1 reach no callback.
     */
    private void sendRequest(final String mUrl, final RequestParams mRequestParams,
                             final RequestCallBack requestCallBack, Boolean showWait, final boolean flag) {
        if (TextUtils.isEmpty(mUrl)) {
            if (requestCallBack != null) {
                requestCallBack.onRequestError("请求URL为空");
            }
            return;
        }

        if (showWait) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(mContext);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }

        final String url = HostChecker.INSTANCE.replaceHost(mUrl);

        AppClientmayi.postAbsoluteUrl(url, mRequestParams, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.i("--------\n请求：" + url + "?" + mRequestParams.toString() + "\n响应：" + result);
                switch (msg.what) {
                    case -1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        }
                        break;
                    case 1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestSuccess(result);
                        }
                        boolean isSuccess = false;

                        String successBody = "200";
                        if (successBody.equals(result)) {
                            isSuccess = true;
                        }

                        if (!isSuccess) {
                            return;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Minimal sender with no wait dialog of its own and no callback on reply: after the empty-URL
     * check the reply is only decoded and logged, though it still dismisses a showing shared
     * dialog.
     */
    private void sendRequest(final String mUrl, final RequestParams mRequestParams, final RequestCallBack requestCallBack) {
        if (TextUtils.isEmpty(mUrl)) {
            if (requestCallBack != null) {
                requestCallBack.onRequestError("请求URL为空");
            }
            return;
        }

        final String url = HostChecker.INSTANCE.replaceHost(mUrl);

        AppClientmayi.postAbsoluteUrl(url, mRequestParams, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.i("--------\n请求：" + url + "?" + mRequestParams.toString() + "\n响应：" + result);
            }
        });
    }

    /**
     * 检测域名
     */
    public void checkHost(final String host, String[] hostArr, int index, final RequestCallBack requestCallBack) {
        // Probes one candidate host. Invalid input returns without calling requestCallBack: an
        // empty host, a null callback, a null or empty hostArr, or an index outside -1 to length
        // minus 1. For example with three hosts, index 3 returns silently while index -1 posts
        // host unchanged.
        if (TextUtils.isEmpty(host) || requestCallBack == null || hostArr == null || hostArr.length <= 0
                || index < -1 || index >= hostArr.length) {
            return;
        }
        String url = host;
        if (index >= 0) {
            // String.replace swaps every occurrence of BASE_DOMAIN, so a URL holding the domain
            // twice gets both replaced, and a host without BASE_DOMAIN is posted unchanged.
            url = url.replace(OutilString.BASE_DOMAIN, hostArr[index]);
        }

        final String finalUrl = url;
        // Posted with null params and without HostChecker, so the exact URL built above is the one
        // tried; no wait dialog is involved.
        AppClientmayi.postAbsoluteUrl(url, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.d("域名检测：" + finalUrl + "\n 响应：" + result);
                switch (msg.what) {
                    case -1:
                        requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        break;
                    case 1:
                        requestCallBack.onRequestSuccess(result);
                        break;
                }
            }
        });
    }

    /**
     * GET version of checkHost with the same argument checks and index rules; only the transport
     * call differs.
     */
    public void checkHostByGet(final String host, String[] hostArr, int index, final RequestCallBack requestCallBack) {
        if (TextUtils.isEmpty(host) || requestCallBack == null || hostArr == null || hostArr.length <= 0
                || index < -1 || index >= hostArr.length) {
            return;
        }
        String url = host;
        if (index >= 0) {
            url = url.replace(OutilString.BASE_DOMAIN, hostArr[index]);
        }

        final String finalUrl = url;
        AppClientmayi.getAbsoluteUrl(url, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.d("域名检测：" + finalUrl + "\n 响应：" + result);
                switch (msg.what) {
                    case -1:
                        requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        break;
                    case 1:
                        requestCallBack.onRequestSuccess(result);
                        break;
                }
            }
        });
    }

    /**
     * Decodes escapes made of a backslash, the letter u and four hex digits into the characters
     * they name; other text passes through. For example the six characters backslash, u, 0, 0, 4,
     * 1 become "A".
     */
    public static String encodingToStr(String result) {
        // Group 1 is the whole escape including the backslash, and group 2 is the four hex digits.
        String pat = "(\\\\u(\\p{XDigit}{4}))";
        Pattern p = Pattern.compile(pat);
        Matcher m = p.matcher(result);
        // The matcher walks the original string while replace works on result, and replace swaps
        // every copy, so a repeated escape is converted on its first match and later matches of it
        // find nothing left to change.
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16);
            result = result.replace(m.group(1), ch + "");
        }
        return result;
    }


    /**
     * Like sendRequest, but also passes extraParams to postAbsoluteUrl next to the RequestParams.
     * A what outside -1 and 1 invokes no callback.
     */
    private void sendRequest(final String mUrl, Map<String, String> extraParams, final RequestParams mRequestParams, final RequestCallBack requestCallBack, Boolean showWait) {
        if (TextUtils.isEmpty(mUrl)) {
            if (requestCallBack != null) {
                requestCallBack.onRequestError("请求URL为空");
            }
            return;
        }

        if (showWait) {
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(mContext);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }

        final String url = HostChecker.INSTANCE.replaceHost(mUrl);

        // Same reply handling as the four-argument sendRequest; extraParams go to the
        // AppClientmayi overload that takes them, which uploadForumImg uses for its md5.
        AppClientmayi.postAbsoluteUrl(url, extraParams, mRequestParams, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                String result = msg.obj.toString();
                result = encodingToStr(result);
                LogUtil.i("--------\n请求：" + url + "?" + mRequestParams.toString() + "\n响应：" + result);
                switch (msg.what) {
                    case -1:
                        if (requestCallBack != null) {
                            requestCallBack.onRequestError("网络异常，请稍候再试" + result);
                        }
                        break;
                    case 1: // 判断返回的数据
                        if (requestCallBack != null) {
                            requestCallBack.onRequestSuccess(result);
                        }

                        try {
                            new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * 获取加密字符串 md5(哈希加密）
     *
     * @param text 待哈希的文本
     * @return 小写十六进制的 md5 值
     */
    public static String getMd5(String text) {
        // Returns the MD5 of text as 32 lowercase hex characters, or null if the MD5 algorithm is
        // unavailable; text must not be null.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // non-ASCII text is hashed as its UTF-8 bytes there.
            messageDigest.update(text.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder("");
            int temp;
            for (byte aByte : bytes) {
                // Java bytes are signed, so a byte of -1 is lifted to 255 before conversion and
                // gives "ff".
                temp = aByte;
                if (temp < 0) { // 如果有负数，那么就加上256然后转为16进制
                    temp += 256;
                }
                // Pads values below 16 with a leading 0, so 10 becomes "0a" and each byte always
                // adds two characters.
                if (temp < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(temp));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void uploadForumImg(InputStream input, String fileName, RequestCallBack requestCallBack) {
        // Signs the upload as the MD5 of fileName, uid, "rygame", token and time joined and
        // lowercased. For example fileName "ab", uid "7", token "T" and time 100 give
        // "ab7rygamet100" before hashing.
        long timeMs = System.currentTimeMillis();
        String md5Str = fileName + LoginInfomayi.zhognshangUid + "rygame" + LoginInfomayi.zhognshangToken + timeMs;
        RequestParams requestParams = new RequestParams();
        requestParams.put("img", input);
        requestParams.put("uid", LoginInfomayi.zhognshangUid);
        requestParams.put("token", LoginInfomayi.zhognshangToken);
        requestParams.put("time", timeMs);
        HashMap<String, String> extraParams = new HashMap<>();
        // The hash goes in extraParams rather than the RequestParams, so it is sent through the
        // sendRequest overload that takes an extra map.
        extraParams.put("md5", getMd5(md5Str.toLowerCase(Locale.ROOT)));
        sendRequest(OutilString.UPLOAD_FORUM_IMG, extraParams, requestParams, requestCallBack, false);
    }

    /**
     * Collects the info values of successful uploads for the current uploadPhoto run; it is reset
     * when position 0 starts, so two overlapping runs write into the same array.
     */
    private JSONArray uploadPhotoResultJson = new JSONArray();

    /**
     * Runs the upload chain on a new background thread starting at position 0; each step starts
     * the next from its callbacks, so this method returns before any upload finishes.
     */
    public void uploadPhoto(final Context context, final List<String> photoList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPhotoImpl(context, photoList, 0);
            }
        }).start();
    }

    /**
     * Separate from waitDialog: the reply handlers dismiss only waitDialog, so only
     * hideWaitingDialog closes this one.
     */
    private RyWaitProgressDialog customWaitDialog;

    /**
     * Posts to the main looper, so it can be called from the upload thread; the dialog is made
     * lazily and shown once while visible.
     */
    public void showWaitingDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customWaitDialog == null) {
                    customWaitDialog = new RyWaitProgressDialog(mContext);
                }
                if (!customWaitDialog.isShowing()) {
                    customWaitDialog.show();
                }
            }
        });
    }

    public void hideWaitingDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customWaitDialog != null && customWaitDialog.isShowing()) {
                    customWaitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Uploads photoList at index position, then continues with the next index from the completion
     * callbacks; reaching the end shows a toast and hands the collected JSON to the page.
     */
    private void uploadPhotoImpl(final Context context, final List<String> photoList, final int position) {
        try {
            if (position == 0) {
                uploadPhotoResultJson = new JSONArray();
            }
            // Past the last index; an empty list reaches this at once and reports an empty array
            // "[]". The success toast appears whatever the single uploads returned, since failures
            // also advance the position.
            if (position >= photoList.size()) {
                LogUtil.d("uploadPhoto over", "size = " + photoList.size());
                // Toast 只能在主线程显示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                });
                // Removes every backslash from the JSON text before putting it inside a
                // javascript: call; for example a slash written with a preceding backslash in the
                // array text becomes a plain slash.
                LiveEventBusExtensionKt.postObject(this, "event_load_url", "javascript:ImageSelectorDialogCallback(" + uploadPhotoResultJson.toString().replace("\\", "") + ")");
                return;
            }

            String url = photoList.get(position);
            LogUtil.d("uploadPhoto start", "url -- " + url + " position -- " + position);
            // ignoreBy(0) passes a zero size threshold to Luban, and the filter returns false for
            // empty paths and for paths ending in ".gif" in any letter case.
            Luban.with(context)
                    .load(url)
                    .ignoreBy(0)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    }).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object obj) {
                    try {
                        // The cast expects launchBAOS to hand over a ByteArrayOutputStream; any
                        // other type throws ClassCastException, caught below, which skips to the
                        // next photo.
                        ByteArrayOutputStream baos = (ByteArrayOutputStream) obj;
                        byte[] bytes = baos.toByteArray();
                        LogUtil.e("bytes -- " + bytes.length);

                        InputStream input = new ByteArrayInputStream(bytes);
                        // The file name is the MD5 of the compressed bytes, so identical
                        // compressed bytes upload under the same name.
                        String fileName = Md5Utils.md5(bytes);
                        uploadForumImg(input, fileName, new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only replies with status true add their info; a false status
                                    // or an unparsable body still moves on to the next photo.
                                    if (jsonObject.optBoolean("status")) {
                                        uploadPhotoResultJson.put(jsonObject.opt("info"));
                                    }
                                    uploadPhotoImpl(context, photoList, position + 1);
                                } catch (Exception e) {
                                    LogUtil.e("imageLuban", "jsonObject error", e);
                                    uploadPhotoImpl(context, photoList, position + 1);
                                }
                            }

                            @Override
                            public void onRequestError(String errorMsg) {
                                uploadPhotoImpl(context, photoList, position + 1);
                            }

                            @Override
                            public void onRequestTimeout(String timeoutMsg) {
                                // A timeout repeats the same position, compressing and uploading
                                // that photo again, whereas an error moves on to the next one.
                                uploadPhotoImpl(context, photoList, position);
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.e("imageLuban", "onSuccess", e);
                        uploadPhotoImpl(context, photoList, position + 1);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LogUtil.e("imageLuban", "onError", e);
                    // A compression error skips this photo, so one unreadable file does not stop
                    // the chain.
                    uploadPhotoImpl(context, photoList, position + 1);
                }
            }).launchBAOS();
        } catch (Exception ex) {
            LogUtil.e("imageLuban", "before", ex);
            // Exceptions raised before Luban starts also skip to the next position.
            uploadPhotoImpl(context, photoList, position + 1);
        }
    }
    /**
     * Posts the init request carrying ids from GameInfo, the device id, the app version code and
     * the caller's APK signature hash as apksignmd5; appkey repeats the game id. The test entry of
     * the multi-config file picks the test init URL, and the shared wait dialog is requested.
     */
    public void initRequest(String sign, RequestCallBack requestCallback,boolean cloudControl) {
        RequestParams params = new RequestParams();
        params.put("appid",GameInfo.getInstance().getAppId());
        params.put("pid", GameInfo.getInstance().getPlatform());//平台id
        params.put("gid", GameInfo.getInstance().getGameId());//游戏id
        params.put("cid", GameInfo.getInstance().getChannel());//渠道id
        params.put("aid", GameInfo.getInstance().getAdId());//活动id
        params.put("pkid",  GameInfo.getInstance().getPkId());//包id
        params.put("sdkver",  GameInfo.getInstance().getVersion());//sdk版本
        params.put("areaid", GameInfo.getInstance().getArea());//区域id
        OutilInfo outilInfo = new OutilInfo();
        params.put("did", outilInfo.getZsandroidid(mContext));
        params.put("appkey", GameInfo.getInstance().getGameId());
        params.put("pcid", GameInfo.getInstance().getPcId());// 包类型id
        params.put("osid", 1);
        params.put("code", OutilInfo.getZsgamevercode(mContext));
        params.put("apksignmd5", sign);
        LogUtil.d("登录验证" + params);
        Properties thisproperties = MultiConfigHelper.getMultiFile(
                mContext);
        boolean showWait = true;

        if (thisproperties.getProperty("test", "").equals("1")) {
            sendRequest(OutilString.UNIONINITTEST, params, requestCallback, showWait);
        } else {
            sendRequest(OutilString.UNIONINIT, params, requestCallback, showWait);
        }
    }


}
