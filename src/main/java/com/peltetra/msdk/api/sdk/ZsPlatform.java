/*
 * Abstract base for an SDK platform that keeps process-wide static state (listener, request
 * manager, flags) and implements the shared account, payment and game-event flows, leaving
 * platform-specific steps to abstract hooks such as initPlatform and payPlatform. The constructor
 * installs the static listener and RequestManager and builds a ZsPlatformPlugin from them, and
 * lifecycle calls and role events are forwarded to that plugin. pay fills the caller's map from
 * GameInfo and the LoginInfomayi login statics, sends it through the request manager and gives a
 * successful reply to payPlatform. The reset methods clear those login statics and, except
 * exitGame, the GameInfo server and role fields. sendInfoAboutGame stores role data in GameInfo
 * and reports the event only while a non-"0" uid is set.
 */
package com.peltetra.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.HostChecker;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.TgQQvipListener;
import com.peltetra.msdk.api.listener.ZSSdkInterface;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有支持单、多平台抽象的父类
 */
public abstract class ZsPlatform implements ZSSdkInterface {
    /**
     * Static and shared by every instance: each constructor overwrites it, so all login, pay, exit
     * and logout callbacks go to the listener of the most recently built platform.
     */
    protected static TgPlatFormListener initListener;
    /**
     * Built in the constructor from the same manager, context and listener; lifecycle calls and
     * the role events in sendInfoAboutGame are forwarded to it.
     */
    public ZsPlatformPlugin tgplatformPlugin;

    /**
     * Static and replaced on each construction; both the pay request and the init request use
     * whichever manager was created last.
     */
    public static RequestManager requestManager;
    public static String vipUrl;
    /**
     * Set to true by the loginServer and enterGameView events; nothing in this class sets it back
     * to false.
     */
    public static boolean is_enter_gameview = false;
    public static boolean isonlienPal = false;
    /**
     * Set to true when getInitRequest starts and set back to false on every init failure path and
     * in changeAccount1, so it stays true only after a successful init reply.
     */
    public static boolean upingData25g = false;
    public static boolean openVipUrl = false;
    @Deprecated
    public static boolean is_service = false;
    public static int realNameLimit = 0;

    @Deprecated
    public static int Cycletime = 5 * 60;

    public static boolean is_service_online = false;

    public static String pdata = "";
    protected Context context;

    /**
     * Both flags are only ever set to true, by the createRoleInfo and loginServer events
     * respectively.
     */
    boolean flagCreateRole = false;
    boolean flagLoginServer = false;


    /**
     * The context is stored before the RequestManager is built from it, and the plugin is created
     * last so that it receives the new manager and listener.
     */
    public ZsPlatform(Context context, TgPlatFormListener initListener) {
        tgplatformPlugin = null;
        this.context = context;
        ZsPlatform.initListener = initListener;
        requestManager = new RequestManager(this.context);
        tgplatformPlugin = new ZsPlatformPlugin(requestManager, context, initListener, this);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 游戏存在调用初始化
     *
     * @param initListener
     */
    @Override
    public void initSuccess(TgPlatFormListener initListener) {
        // Game-side init always reaches the subclass hook with status true.
        initPlatform(initListener, true);
    }

    @Override
    public void login(Context context) {
        LogUtil.d("调用单平台登录");
        // Login reports code 1 with a null bundle before the init request is sent, so this result
        // never depends on that request's outcome.
        initListener.LoginCallback(1, null);
        getInitRequest(1);
    }

    @Override
    public void showFolatcent() {

    }

    @Override
    public void hideFolatcent() {

    }

    /**
     * Hooks each subclass supplies; of these, payPlatform and initPlatform are called here.
     */
    protected abstract void initPlatform(TgPlatFormListener initListener, boolean status);

    protected abstract void loginPlatform(RequestParams params, LoginInfomayi info, int trian);

    protected abstract void payPlatform(RequestParams params, Context context,
                                        HashMap<String, String> pinfo, JSONObject info);

    protected abstract void overTimePlatformDeal();

    protected abstract void game_more_realname();

    protected abstract void game_more_realname_login(Bundle realname_Bundle, int trian);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {
        LogUtil.d("onResume");
        tgplatformPlugin.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.d("onPause");
        tgplatformPlugin.onPause();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {
        LogUtil.d("onStop");
        tgplatformPlugin.onStop();
    }

    @Override
    public void onDestroy() {
        // After this, this.context is null until setContext is called again, so getInitRequest and
        // the report in sendInfoAboutGame would receive null.
        setContext(null);
        LogUtil.d("onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Builds a new LoginInfomayi on each call from the current GameInfo values, so later changes
     * to GameInfo are not reflected in an earlier result.
     */
    public LoginInfomayi loginInfo() {
        LoginInfomayi logininfos = new LoginInfomayi();
        logininfos.putthisIp(GameInfo.getInstance().getWifiIp());
        logininfos.putgameId(GameInfo.getInstance().getGameId());
        logininfos.putplamId(GameInfo.getInstance().getPlatform());
        logininfos.putareaId(GameInfo.getInstance().getArea());
        logininfos.putchannel(GameInfo.getInstance().getChannel());
        logininfos.putAid(GameInfo.getInstance().getAdId());
        return logininfos;
    }

    @Override
    public void changeAccount(Context context) {
        LogUtil.d("切换账号");
        // Clears the static login state; age goes back to -1, the same value every reset path here
        // uses.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;

        if (!TextUtils.isEmpty(GameInfo.getInstance().getServer()) && !TextUtils.isEmpty(GameInfo.getInstance().getRoleId())) {

        }
        // Role level is reset to "0" rather than "", matching the default sendInfoAboutGame stores
        // when no level is given.
        GameInfo.getInstance().setServer("");
        GameInfo.getInstance().setServerName("");
        GameInfo.getInstance().setRoleId("");
        GameInfo.getInstance().setRoleName("");
        GameInfo.getInstance().setRoleLevel("0");


        // The subclass step runs only after the shared reset; an override that skips super leaves
        // upingData25g unchanged.
        changeAccount1(context);

    }

    /**
     * 调用切换帐号方法时候的子类逻辑需要重写
     */
    public void changeAccount1(Context context) {
        upingData25g = false;
    }

    @Override
    public void exitGame(Context context) {
        LogUtil.d("退出游戏");
        // Exit clears only the login statics and leaves the GameInfo server and role fields as
        // they were, unlike changeAccount and zhuxiao.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;
        HashMap<String, String> map = new HashMap<>();
        map.put("exit", "exit");
        // The ExitApp event is reported before the listener gets code 1 with an empty bundle.
        ZsReport.getInstance().onCustomEvent(context, "ExitApp", map);
        initListener.ExitCallback(1, new Bundle());
    }

    @Override
    public void gameAntiAddiction_realname() {
    }

    @Override
    public void zhuxiao(Context context) {
        LogUtil.d("注销账号");
        LoginInfomayi.zhognshangUid = "";
        // Only this reset path also clears the stored phone; it ends with a logout callback of
        // code 1.
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;
        GameInfo.getInstance().setServer("");
        GameInfo.getInstance().setServerName("");
        GameInfo.getInstance().setRoleId("");
        GameInfo.getInstance().setRoleName("");
        GameInfo.getInstance().setRoleLevel("0");

        initListener.LoginOutCallback(1, new Bundle());
    }

    @Override
    public void tgpla_qq_members(HashMap<String, String> info,
                                 TgQQvipListener listener) {

    }

    @Override
    public void tgreleaseResource(Context context) {
        // Performs the same reset as changeAccount but sends no callback and does not run
        // changeAccount1.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;
        GameInfo.getInstance().setServer("");
        GameInfo.getInstance().setServerName("");
        GameInfo.getInstance().setRoleId("");
        GameInfo.getInstance().setRoleName("");
        GameInfo.getInstance().setRoleLevel("0");
    }

    protected abstract void polling_judge();

    @Override
    public void pay(final Context context, final HashMap<String, String> payp) {
        String uid = payp.get("uid");

        LogUtil.d("支付");
        // An empty token means no login: the user sees a toast, the listener gets code 2 with
        // "未登录", and no request is sent.
        if (LoginInfomayi.zhognshangToken.equals("")) {
            Toast.makeText(context, "请先登录账号", Toast.LENGTH_LONG).show();
            Bundle bl = new Bundle();
            bl.putString("errorMessage", "未登录");
            initListener.payCallback(2, bl);
            return;
        }

        // Writes into the caller's own map, overwriting any caller-supplied values for these keys,
        // such as uid, which is replaced by the logged-in uid.
        payp.put("game", GameInfo.getInstance().getGameId());
        payp.put("userIP", GameInfo.getInstance().getWifiIp());
        payp.put("pid", GameInfo.getInstance().getPlatform());
        payp.put("cid", GameInfo.getInstance().getChannel());
        payp.put("areaid", GameInfo.getInstance().getArea());
        // pdata is built by OutilTool.addCommonInfo from the context, the device IP and the game
        // version.
        payp.put(
                "pdata",
                (OutilTool.addCommonInfo(context,
                        GameInfo.getInstance().getWifiIp(),
                        GameInfo.getInstance().getVersion())));
        payp.put("aid", GameInfo.getInstance().getAdId());
        payp.put("atype", GameInfo.getInstance().getAdType());
        payp.put("token", LoginInfomayi.zhognshangToken);
        payp.put("account", LoginInfomayi.zhognshangAccount);
        payp.put("uid", LoginInfomayi.zhognshangUid);
        payp.put("pkid", GameInfo.getInstance().getPkId());
        payp.put("pcid", GameInfo.getInstance().getPcId());
        payp.put("lid", GameInfo.getInstance().getLid());
        payp.put("mac", GameInfo.getInstance().getMac());

        // Platform ids "1" and "9" take the single-platform branch; every other id takes the
        // multi-platform branch. Both send the same request and handle the reply the same way, but
        // only the single-platform branch then sends code 1 itself.
        if (GameInfo.getInstance().getPlatform().equals("1")
                || GameInfo.getInstance().getPlatform().equals("9")) {
            // 单平台支付
            LogUtil.d("调用单平台支付");

            final RequestParams params = new RequestParams();
            requestManager.payPlatformRequest(params, payp, new RequestCallBack() {

                @Override
                public void onRequestSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A reply without a boolean "status" throws and ends in payFailed with the
                        // exception text; {"status":false,"info":"x"} gives code 2 with
                        // errorMessage "x".
                        if (!object.getBoolean("status")) {
                            // Replacing "enter" with line breaks affects only the log line; the
                            // bundle carries the raw "info" text.
                            String info = object.optString("info").replaceAll(
                                    "enter", "\n");
                            LogUtil.d(object.getString("info") + "\n" + info);
                            Bundle bl = new Bundle();
                            bl.putString("errorMessage", object.getString("info"));
                            initListener.payCallback(2, bl);
                        } else {
                            // "info" must be a JSON object here; if it is a string, getJSONObject
                            // throws and the catch below reports code 2.
                            JSONObject o = new JSONObject(response)
                                    .getJSONObject("info");
                            // On success the "info" object and the same params go to the subclass,
                            // which completes the payment; code 1 follows.
                            payPlatform(params, context, payp, o);
                            initListener.payCallback(1, new Bundle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This catch also covers exceptions thrown from payPlatform, so in that
                        // case the listener gets code 2 and never code 1.
                        payFailed(e.toString());
                    }

                }

                @Override
                public void onRequestError(String error) {
                    LogUtil.e(error);
                    // Transport errors and timeouts are both reported as code 2, with the message
                    // passed through unchanged.
                    payFailed(error);

                }

                @Override
                public void onRequestTimeout(String reason) {
                    LogUtil.e(reason);
                    payFailed(reason);

                }
            }, true);
        } else {
            //多平台支付，通过服务器返回支付接口，调用相应的平台接口
            LogUtil.d("调用多平台支付");
            final RequestParams params = new RequestParams();
            requestManager.payPlatformRequest(params, payp, new RequestCallBack() {

                @Override
                public void onRequestSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (!object.getBoolean("status")) {
                            String info = object.optString("info").replaceAll(
                                    "enter", "\n");
                            LogUtil.d(object.getString("info") + "\n" + info);
                            Bundle bl = new Bundle();
                            bl.putString("errorMessage", object.getString("info"));
                            initListener.payCallback(2, bl);
                        } else {
                            JSONObject o = new JSONObject(response)
                                    .getJSONObject("info");
                            // Any success report for this branch is left to the subclass's
                            // payPlatform.
                            payPlatform(params, context, payp, o);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        payFailed(e.toString());
                    }

                }

                @Override
                public void onRequestError(String error) {
                    LogUtil.e(error);
                    payFailed(error);

                }

                @Override
                public void onRequestTimeout(String reason) {
                    LogUtil.e(reason);
                    payFailed(reason);

                }
            }, true);
        }
    }

    /** A pay request that failed or got an unreadable reply: code 2 with the reason. */
    private void payFailed(String errorMessage) {
        Bundle bl = new Bundle();
        bl.putString("errorMessage", errorMessage);
        initListener.payCallback(2, bl);
    }

    @Override
    public void sendInfoAboutGame(String eventName, HashMap<String, String> info) {
        LogUtil.d(info.toString());
        LogUtil.d("sendInfoAboutGame：" + eventName);
        LogUtil.d("sendInfoAboutGameserverId：" + info.get("serverId"));
        LogUtil.d("sendInfoAboutGameserverName：" + info.get("serverName"));
        LogUtil.d("sendInfoAboutGameroleId：" + info.get("roleid"));
        LogUtil.d("sendInfoAboutGameroleName：" + info.get("rolename"));
        LogUtil.d("sendInfoAboutGameroleLevel：" + info.get("roleLevel"));
        LogUtil.d("sendInfoAboutGameroleCTime：" + info.get("roleCTime"));
        LogUtil.d("sendInfoAboutGameroleLevelMTime：" + info.get("roleLevelMTime"));

        String serverId = "";
        String serverName = "";
        String roleId = "";

        String roleName = "";
        String roleLevel = "";
        String roleCTime = "";

        String roleLevelMTime = "";
        String vip = "";

        // A missing or empty value keeps "", except roleLevel and vip, which fall back to "0"; for
        // example {"roleLevel":""} stores level "0".
        if (!TextUtils.isEmpty(info.get("serverId"))) {
            serverId = info.get("serverId");
        }
        if (!TextUtils.isEmpty(info.get("serverName"))) {
            serverName = info.get("serverName");
        }
        if (!TextUtils.isEmpty(info.get("roleid"))) {
            roleId = info.get("roleid");
        }
        if (!TextUtils.isEmpty(info.get("rolename"))) {
            roleName = info.get("rolename");
        }
        if (!TextUtils.isEmpty(info.get("roleLevel"))) {
            roleLevel = info.get("roleLevel");
        } else {
            roleLevel = "0";
        }
        if (!TextUtils.isEmpty(info.get("roleCTime"))) {
            roleCTime = info.get("roleCTime");
        }
        if (!TextUtils.isEmpty(info.get("roleLevelMTime"))) {
            roleLevelMTime = info.get("roleLevelMTime");
        }
        if (!TextUtils.isEmpty(info.get("vip"))) {
            vip = info.get("vip");
        } else {
            vip = "0";
        }
        // GameInfo is updated even when no one is logged in, because this happens before the uid
        // check.
        GameInfo.getInstance().setServer(serverId);
        GameInfo.getInstance().setServerName(serverName);
        GameInfo.getInstance().setRoleId(roleId);
        GameInfo.getInstance().setRoleName(roleName);
        GameInfo.getInstance().setRoleLevel(roleLevel);

        // With an empty uid or the uid "0", the event is neither forwarded to the plugin nor
        // reported.
        if (!TextUtils.isEmpty(LoginInfomayi.zhognshangUid)
                && !LoginInfomayi.zhognshangUid.equals("0")) {
            final HashMap<String, String> eventinfo = new HashMap<>();
            eventinfo.put("roleName", roleName);
            eventinfo.put("roleLevel", roleLevel);
            eventinfo.put("roleId", roleId);
            eventinfo.put("serverId", serverId);
            eventinfo.put("serverName", serverName);
            eventinfo.put("roleCreateTime", roleCTime);
            eventinfo.put("roleUpdateTime", roleLevelMTime);
            eventinfo.put("vip", vip);

            // Event names outside this chain skip the plugin but are still reported below.
            if ("loginServer".equals(eventName)) {
                is_enter_gameview = true;
                tgplatformPlugin.loginServer();
                flagLoginServer = true;
            } else if ("createRoleInfo".equals(eventName)) {
                tgplatformPlugin.createRoleInfo();
                flagCreateRole = true;
                String tempServerId = info.get("serverId");
            } else if ("postRoleLevel".equals(eventName)) {
                tgplatformPlugin.postRoleLevel();
            } else if ("loginServerBefore".equals(eventName)) {
                tgplatformPlugin.loginServerBefore();
            } else if ("enterGameView".equals(eventName)) {
                is_enter_gameview = true;
                // A failure in entryGameView is caught and printed so that the report below still
                // runs.
                try {
                    tgplatformPlugin.entryGameView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The report carries the values after the defaults above, under keys renamed for the
            // report (for example roleCTime becomes roleCreateTime).
            ZsReport.getInstance().onCustomEvent(context, eventName, eventinfo);
        }
    }

    public void loginPower(RequestManager requestManager, final Context context, String appid) {
    }

    public void logininfo(RequestManager requestManager, Context context, String app_id) {

    }

    /**
     * Marks init as in progress before the request goes out; each failure path in the callback
     * clears the mark again.
     */
    private void getInitRequest(int trian) {
        upingData25g = true;

        // The string from OutilTool.getSignMd5Str, computed from the current context, is sent with
        // the init request.
        String signinfo = OutilTool.getSignMd5Str(context);
        requestManager.initRequest(signinfo, new RequestCallBack() {

            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        LogUtil.d("参数验证正确,areaid,sdkver");
                        JSONObject o = new JSONObject(response)
                                .getJSONObject("info");
                        // Both limits are overwritten only on a successful reply; on failure they
                        // keep their previous values.
                        Cycletime = o.optInt("playtime_limit_time");
                        is_service = o.optBoolean("playtime_limit");
                        LogUtil.d("firstOpenTime = " + MultiConfigHelper.getMultiFile(context).getProperty("privacy_mode", "0"));
                        boolean is_send_platform_log = o.optBoolean("is_send_platform_log");
                        // The send-platform-log setting lives on GameInfo and becomes false when
                        // the reply lacks the key.
                        GameInfo.getInstance().setSendPlatformLog(is_send_platform_log);
                    } else {
                        // A rejected init clears the flag; if "info" is not an object, the next
                        // call throws and the catch clears the flag again.
                        upingData25g = false;
                        LogUtil.d("认证返回值" + object.getString("info"));
                        JSONObject o = new JSONObject(response)
                                .getJSONObject("info");
                    }
                } catch (JSONException e) {
                    upingData25g = false;
                    LogUtil.d("网络解析错误");
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestError(String error) {
                upingData25g = false;
                LogUtil.d("网络连接错误");
            }

            @Override
            public void onRequestTimeout(String reason) {
                upingData25g = false;
                LogUtil.d("联运连接超时");
            }
        }, true);

        //添加初始化服务器域名检查
        HostChecker.INSTANCE.checkHost(requestManager);
    }

}
