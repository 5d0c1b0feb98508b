/*
 * Exposes methods that page JavaScript can call once an instance is registered on a WebView,
 * linking the H5 game to native login state, event reporting, payment, logout, APK download and an
 * image picker. The login and pay-report calls copy account, uid and token into LoginInfomayi's
 * static fields, and loginSuccess sets the IS_LOGGED preference. The JSON-taking methods parse
 * their argument with org.json and forward the fields to ZsReport or ZSwanCore.
 */
package com.dorbenia.rywebshell.base

import android.content.Context
import android.webkit.JavascriptInterface
import com.dorbenia.rywebshell.utils.DownloadUtil
import com.dorbenia.rywebshell.utils.LogUtil
import com.dorbenia.rywebshell.utils.SpUtil
import com.dorbenia.rywebshell.utils.isAppInstalled
import com.dorbenia.rywebshell.utils.toMap
import com.dorbenia.rywebshell.utils.toast
import com.soldano.DialogHelper
import com.soldano.report.ZsReport
import com.peltetra.core.RequestManager
import com.peltetra.msdk.ZSwanCore
import com.peltetra.msdk.api.LoginInfomayi
import org.json.JSONObject

/**
 * js调用交互类
 *
 */
class WebScriptInterface(private val context: Context) {

    private val requestManager = RequestManager(context)


    /**
     * zhognshangAccount String	account : 用户账号，
     * zhognshangUid String	uid : 用户唯一标识，
     * zhognshangToken String	token : 用户登录token ,标识用户登录是否有效，
     *
     * @param json
     */
    @JavascriptInterface
    fun onLoginEvent(json: String) {
        LogUtil.e("H5 onLoginEvent(): ")
        // JSONObject throws JSONException on malformed input; optString returns "" for missing
        // keys, so absent fields overwrite earlier values with empty strings.
        val jsonObjectData = JSONObject(json)
        LoginInfomayi.zhognshangAccount = jsonObjectData.optString("account")//用户账号
        LoginInfomayi.zhognshangUid = jsonObjectData.optString("uid")//用户唯一标识
        LoginInfomayi.zhognshangToken = jsonObjectData.optString("token")//用户登录token,标识用户登录是否有效
    }

    @JavascriptInterface
    fun loginSuccess() {
        LogUtil.i("H5 loginSuccess(): ")
        // Only this call marks the user as logged in; onLoginEvent stores credentials but does not
        // set this flag.
        SpUtil.IS_LOGGED = true
    }

    /**
     * 注册渠道 mobile手机/qq/weixin
     * {"isRegisterSuccess": "1",	"registerType": "mobile"	}
     */
    @JavascriptInterface
    fun onRegisterEvent() {
        LogUtil.d("H5 onRegisterEvent(): ")
        // The report payload is built from a fixed literal, so every call reports a successful
        // mobile registration whatever the page did.
        ZsReport.getInstance().onRegisterEvent(context, JSONObject("{\"isRegisterSuccess\": \"1\",\"registerType\": \"mobile\"}").toMap())
    }

    /**
     * 支付上报，商品数量固定为1
     * @param json
     */
    @JavascriptInterface
    fun onPayEvent(json: String) {
        LogUtil.d("H5 onPayEvent(): $json")
        val jsonObjectData = JSONObject(json)
        // Replaces any goodNum sent by the page with "1" before reporting.
        jsonObjectData.put("goodNum", "1")//商品数量
        // Also updates the stored uid from the payment data, replacing the value set at login; a
        // missing uid becomes an empty string.
        LoginInfomayi.zhognshangUid = jsonObjectData.optString("uid")//用户唯一标识
        ZsReport.getInstance().onPayEvent(context, jsonObjectData.toMap())
    }

    /**
     * eventType 事件名称
     * @param json
     */
    @JavascriptInterface
    fun onCustomEvent(json: String) {
        LogUtil.d("H5 onCustomEvent(): $json")
        val jsonObjectData = JSONObject(json)
        // An absent eventType yields an empty name; the full object, including eventType, is still
        // passed as the parameter map.
        val eventType = jsonObjectData.optString("eventType")//事件名称
        ZsReport.getInstance().onCustomEvent(context, eventType, jsonObjectData.toMap())
    }

    @JavascriptInterface
    fun callLogout() {
        LogUtil.d("H5 callLogout():")
        // Logout is handed to ZSwanCore; SpUtil.IS_LOGGED is not cleared here.
        ZSwanCore.getInstance().zhuxiao(context)
    }

    /**
     * @param json
     *  "money" : 要充的钱数
     *  "gameOrder" : 订单号
     *  "serverName" : 游戏服的名字
     *  "gooddescribe" : 商品的描述
     *  "goodsId" : 充值的商品ID
     *  "goodName" : 充值的商品名
     *  "server" : 服务器
     *  "roleid" : 游戏中的角色的ID
     *  "pext" : 透传参数
     *  "vipLevel" : VIP等级
     *  "rolename" : 游戏中的角色名称
     *  "goodsNum" : 商品的数量
     *  "uid" : 用户标识
     *  "token" : 用户登录的令牌
     *  "roleLevel" : 游戏中的角色的等级
     */
    @JavascriptInterface
    fun callPay(json: String) {
        LogUtil.d("H5 callPay():")
        val jsonObjectData = JSONObject(json)
        // Only the listed keys are copied, so other fields in the page's JSON are dropped, and
        // missing ones map to empty strings, never null, despite the nullable value type.
        val payParams = HashMap<String, String?>()
        payParams["gameOrder"] = jsonObjectData.optString("gameOrder")
        payParams["server"] = jsonObjectData.optString("server")
        payParams["money"] = jsonObjectData.optString("money")
        payParams["goodsId"] = jsonObjectData.optString("goodsId")
        payParams["goodName"] = jsonObjectData.optString("goodName")
        payParams["gooddescribe"] = jsonObjectData.optString("gooddescribe")
        payParams["goodsNum"] = jsonObjectData.optString("goodsNum")
        payParams["roleLevel"] = jsonObjectData.optString("roleLevel")
        payParams["rolename"] = jsonObjectData.optString("rolename")
        payParams["roleid"] = jsonObjectData.optString("roleid")
        payParams["serverName"] = jsonObjectData.optString("serverName")
        payParams["pext"] = jsonObjectData.optString("pext")
        payParams["vipLevel"] = jsonObjectData.optString("vipLevel")

        payParams["uid"] = jsonObjectData.optString("uid")
        payParams["token"] = jsonObjectData.optString("token")
        ZSwanCore.getInstance().pay(context, payParams)
    }

    /**
     * 未安装该应用时开始下载
     * @param downloadUrl 下载链接
     * @param packageName 包名
     */
    @JavascriptInterface
    fun downloadApk(downloadUrl: String, packageName: String) {
        LogUtil.d("H5 downloadApk():downloadUrl -- $downloadUrl  packageName -- $packageName")
        // The download starts only when the package is absent; an installed app produces just a
        // log line, with no message to the page.
        if (!context.isAppInstalled(packageName)) {
            LogUtil.e("不存在该apk packageName -- $packageName")
            DownloadUtil.startDownload(downloadUrl, context)
            "开始下载...".toast()
        } else {
            LogUtil.e("已存在该apk packageName -- $packageName")
        }
    }

    /**
     * 启动调用原生的图片选择器
     *
     * @param maxCount 最大可选数量
     */
    @JavascriptInterface
    fun showImageSelectorDialog(maxCount: Int) {
        LogUtil.d("H5 showImageSelectorDialog():$maxCount")
        DialogHelper.showImageSelectorDialog(context, maxCount)
    }


}
