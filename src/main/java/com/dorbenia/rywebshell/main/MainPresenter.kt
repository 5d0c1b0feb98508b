/*
 * Prepares the host activity's tools and config, then may show a consent dialog and ask for phone
 * and storage permissions before starting the platform SDK. The SDK's init or login callback runs
 * a domain check, and on success the server is asked for a mini-game in mode "1", then mode "3",
 * and otherwise loadGame(). Separately, setIdfa() stores an IMEI-style ID or an OAID in GameInfo,
 * then loads GameInfo's URL into the view. Up to three paths can reach that load, and the shared
 * `loaded` flag lets only the first one through. init() must run before start(), because the
 * lateinit multiFile is read there and throws if unset.
 */
package com.dorbenia.rywebshell.main

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils

import com.hjq.toast.ToastUtils
import com.dorbenia.rywebshell.base.DomainChecker
import com.dorbenia.rywebshell.utils.AndroidBug5497Workaround
import com.dorbenia.rywebshell.utils.LogUtil
import com.dorbenia.rywebshell.utils.SpUtil
import com.dorbenia.rywebshell.utils.getConfig
import com.dorbenia.rywebshell.utils.setAndroidId
import com.dorbenia.rywebshell.utils.setDevice
import com.dorbenia.rywebshell.utils.setNetState
import com.dorbenia.rywebshell.utils.setOsVersion
import com.jeremyliao.liveeventbus.LiveEventBus
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ForwardScope
import com.soldano.common.GameInfo
import com.soldano.common.MultiConfigHelper
import com.soldano.report.ZsReport
import com.peltetra.core.RequestCallBack
import com.peltetra.core.RequestManager
import com.peltetra.means.OaIdHelper
import com.peltetra.msdk.ZSwanCore
import com.peltetra.msdk.api.LoginInfomayi
import com.peltetra.msdk.api.listener.TgPlatFormListener
import com.peltetra.msdk.http.RequestParams
import com.peltetra.utils.DeviceInfoUtils
import com.rtgsdkUi.view.com.RyAgreementGuidelineDialog
import com.tencent.mmkv.MMKV

import org.json.JSONException
import org.json.JSONObject

import java.util.Properties
import java.util.UUID

import kotlin.system.exitProcess

/**
 * Every Activity lookup and UI action goes through mainView, which is the presenter's only
 * collaborator.
 */
class MainPresenter(var mainView: MainContract.View) : MainContract.Presenter {

    /**
     * Set once GameInfo's URL has gone to loadUrl and never reset. Together with GameInfo.isInit
     * it keeps setIdfa, the OAID callback and the delayed fallback from loading the page more than
     * once.
     */
    var loaded = false
    /**
     * Assigned in init(). start() and requestPermissions() read privacy_mode,
     * show_permission_guideline, remove_permissions and skip_phone_permission from it.
     */
    lateinit var multiFile: Properties
    override fun init() {
        AndroidBug5497Workaround.assistActivity(mainView.activity)

        // Makes LiveEventBus deliver events to observers even while their lifecycle owner is not
        // active.
        LiveEventBus.config().lifecycleObserverAlwaysActive(true)

        //吐司工具类
        ToastUtils.init(mainView.activity.application)
        MMKV.initialize(mainView.activity.application)
        // This local shadows the field, and the next line copies it into the field that later
        // methods read.
        val multiFile = MultiConfigHelper.getMultiFile(mainView.activity)
        this.multiFile = multiFile
        GameInfo.initGameInfo(mainView.activity)
    }

    /**
     * The consent dialog appears only on a first open with show_permission_guideline equal to "1".
     * Every other case goes straight to requestPermissions(). privacy_mode is copied into GameInfo
     * before either branch runs.
     */
    override fun start() {
        LogUtil.d("firstOpen ${SpUtil.FIRST_OPEN}")
        GameInfo.getInstance().privacyMode = multiFile.getConfig("privacy_mode")
        if (SpUtil.FIRST_OPEN) {
            val showPermissionGuideline = multiFile.getConfig("show_permission_guideline")
            LogUtil.d("showPermissionGuideline $showPermissionGuideline")
            if (showPermissionGuideline == "1") {
                val agreementDialog = RyAgreementGuidelineDialog(
                    mainView.activity,
                    object : RyAgreementGuidelineDialog.AgreementGuidelineCallback {
                        override fun onAgree() {
                            // Cleared only on agree, so cancelling shows the dialog again next
                            // launch. It is cleared after requestPermissions() has read it, so that
                            // call still sees the first open.
                            requestPermissions()
                            SpUtil.FIRST_OPEN = false
                        }

                        // Declining ends the process at once, so no permission request or SDK
                        // start follows.
                        override fun onCancel() {
                            exitProcess(0)
                        }
                    })
                agreementDialog.show()
            } else {
                requestPermissions()
            }
        } else {
            requestPermissions()
        }
    }

    /**
     * On API 29 and above only the OAID path is used. Below that, getUniqueID() supplies the value
     * stored as imei. Any exception in that path also falls back to OAID.
     */
    override fun setIdfa() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogUtil.d("API >= 29，尝试获取 OAID")
                setOaId(mainView.activity)
                return
            } else {
                val imei = getUniqueID(mainView.activity)
                if (imei.isNullOrBlank()) {
                    LogUtil.e("IMEI 为空")
                    setOaId(mainView.activity)
                    return
                } else {
                    LogUtil.v("IMEI 不为空：$imei")
                    GameInfo.getInstance().imei = imei
                    LogUtil.i("setIdfa: isInit: ${GameInfo.getInstance().isInit}   loaded: ${loaded}")
                    // Unlike setOaId, this path has no delayed retry. If GameInfo is not yet
                    // initialised, the page is not loaded from here.
                    if (GameInfo.getInstance().isInit && !loaded) {
                        mainView.loadUrl(GameInfo.getInstance().url)
                        loaded = true
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            setOaId(mainView.activity)
        }
    }

    /**
     * Fills GameInfo with the Android ID, device, OS version, network state and MAC address
     * through the shared helpers.
     */
    override fun setDeviceData() {
        setAndroidId(mainView.activity)
        setDevice()
        setOsVersion()
        setNetState(mainView.activity)
        GameInfo.getInstance().mac = DeviceInfoUtils.getMacAddress()
        LogUtil.d("setDeviceData: ${GameInfo.getInstance()}")
    }

    /**
     * Starts an OAID lookup and, alongside it, a 2-second timer on the main looper. Whichever
     * first finds isInit true and loaded false calls loadUrl. An empty OAID leaves GameInfo.oaId
     * unchanged, but the page can still load.
     */
    private fun setOaId(context: Context) {
        OaIdHelper { oaId ->
            LogUtil.i("尝试使用 MSA SDK")
            if (oaId.isNullOrEmpty()) {
                LogUtil.v("IMEI 及 OAID 相关标识都为空：0x00")
            } else {
                LogUtil.v("尝试获取 OAID：$oaId")
                GameInfo.getInstance().oaId = oaId
            }
            LogUtil.i("setOaId isInit: ${GameInfo.getInstance().isInit}   loaded: ${loaded} \n" + GameInfo.getInstance().url)
            if (GameInfo.getInstance().isInit && !loaded) {
                mainView.loadUrl(GameInfo.getInstance().url)
                loaded = true
            }
        }.getDeviceIds(context)
        // A single fallback check covering the case where the OAID callback never fires or fires
        // before GameInfo is initialised. The check does not repeat.
        Handler(Looper.getMainLooper()).postDelayed({
            LogUtil.e("""触发延迟两秒机制，isInit: ${GameInfo.getInstance().isInit}   loaded: ${loaded} """ + GameInfo.getInstance().getIdfa())
            if (GameInfo.getInstance().isInit && !loaded) {
                mainView.loadUrl(GameInfo.getInstance().url)
                loaded = true
            }
        }, 2000)
    }

    /**
     * Turns ANDROID_ID into a name-based (version 3) UUID, so the same ID always gives the same
     * result. If that fails, getUUID() is used. A random UUID is the last resort, and it differs
     * on every call.
     */
    private fun getUniqueID(context: Context): String? {
        var deviceId: String? = null
        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // 排除部分设备共用的无效 ANDROID_ID
        if (!TextUtils.isEmpty(androidId) && "9774d56d682e549c" != androidId) {
            try {
                deviceId =
                    UUID.nameUUIDFromBytes(androidId.toByteArray(charset("utf8"))).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUUID()
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString()
        }
        return deviceId
    }

    /**
     * Builds "35" followed by one digit per Build field, each being that field's length mod 10.
     * For example, a 7-character BOARD adds "7" and a 12-character BRAND adds "2". Thirteen fields
     * give a 15-character string, whose hashCode becomes the UUID's high 64 bits.
     */
    private fun getUUID(): String {

        val buildSerial = "35" +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                (Build.CPU_ABI?.length ?: 0) % 10 +
                Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 +
                Build.USER.length % 10
        val serial: String
        // Up to API 29 the hardware serial's hashCode becomes the low 64 bits. Above API 29, or
        // when reading fails, the literal "serial" or "unknown" is hashed instead. The result then
        // depends only on the Build field lengths.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            serial = "serial"
            try {
                val deviceSerial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Build.getSerial() throws a SecurityException without READ_PHONE_STATE, and
                    // the catch below absorbs it.
                    Build.getSerial()
                } else {
                    Build.SERIAL //Build.SERIAL在Android O（26）版本后被弃用
                }
                return UUID(buildSerial.hashCode().toLong(), deviceSerial.hashCode().toLong()).toString()
            } catch (e: Exception) {
                // 读取失败时使用下方的固定值
            }
        } else {
            serial = "unknown"
        }

        return UUID(buildSerial.hashCode().toLong(), serial.hashCode().toLong()).toString()
    }

    /**
     * Skips the request when remove_permissions is "1", or when this is not the first open and
     * skip_phone_permission is "0". In that case initRsdk() is called directly. On every path
     * initRsdk() is reached.
     */
    private fun requestPermissions() {
        // Both granted and denied outcomes go on to initRsdk(). This flag, not the grant result,
        // decides whether it runs, and it keeps a repeated callback from starting the SDK twice.
        var successFlag = false
        val pb = PermissionX.init(mainView.activity)
            .permissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        val removePermissions = multiFile.getConfig("remove_permissions") == "1"
        val shouldRequestPermissions =
            SpUtil.FIRST_OPEN || (multiFile.getConfig("skip_phone_permission") != "0")
        if (!removePermissions && shouldRequestPermissions) {
            // A permission denied for good leads to the go-to-settings dialog only when
            // skip_phone_permission is "0".
            if (multiFile.getConfig("skip_phone_permission") == "0") {
                pb.onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        "亲爱的用户，为了您能正常使用应用，请您前往手机系统设置界面-权限管理处同意以下权限：\n读取手机号码和识别码（IMEI）",
                        "确定"
                    )
                }
            }
            pb.request { allGranted: Boolean, _: List<String>, _: List<String> ->
                if (allGranted) {
                    if (!successFlag) {
                        successFlag = true
                        LogUtil.i("用户同意权限")
                        initRsdk()
                    }
                } else {
                    if (!successFlag) {
                        successFlag = true
                        LogUtil.e("用户拒绝权限")
                        initRsdk()
                    }
                }
            }
        } else {
            successFlag = true
            LogUtil.i("跳过权限")
            initRsdk()
        }
    }

    /**
     * Starts ZSwanCore with the activity and an empty string, then initialises GameInfo and the
     * ZsReport hooks. The mini-game request starts only from the init or login callback, after
     * DomainChecker reports success.
     */
    private fun initRsdk() {
        mainView.apply {
            ZSwanCore.getInstance().init(
                activity, "", object : TgPlatFormListener {
                    override fun InitCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("InitCallback $code $bundle")
                        // Init stores fixed uid and token strings. A later LoginCallback
                        // overwrites them with the bundle's "uid" and "token", which are null if
                        // the bundle or its keys are missing.
                        LoginInfomayi.zhognshangUid = "YOUR_UID"
                        LoginInfomayi.zhognshangToken = "YOUR_TOKEN"
                        // Init and login each run this check and request mode "1". If both
                        // callbacks fire, requestMiniGame runs twice.
                        DomainChecker.checkDomain(activity, domainCheckListener = object :
                            DomainChecker.DomainCheckListener {
                            override fun onSuccess(url: String) {
                                requestMiniGame("1")
                            }

                        })
                    }

                    override fun LoginCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("LoginCallback $code")
                        LoginInfomayi.zhognshangUid = bundle?.getString("uid")
                        LoginInfomayi.zhognshangToken = bundle?.getString("token")
                        DomainChecker.checkDomain(activity, domainCheckListener = object :
                            DomainChecker.DomainCheckListener {
                            override fun onSuccess(url: String) {
                                requestMiniGame("1")
                            }

                        })
                    }

                    override fun payCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("payCallback $code $bundle")
                    }

                    override fun ChangeAccountCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("ChangeAccountCallback $code $bundle")
                    }

                    override fun ExitCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("ExitCallback $code $bundle")
                    }

                    override fun LoginOutCallback(code: Int, bundle: Bundle?) {
                        LogUtil.e("LoginOutCallback $code $bundle")
                    }
                })

            GameInfo.initGameInfo(activity)
            ZsReport.getInstance().onCreate(activity)
            ZsReport.getInstance().onSplashInit(activity)
        }
    }

    /**
     * Only a mode "1" reply with status false triggers a retry, as mode "3". Every other outcome
     * ends in loadGame(). For example, mode "1" gets status false, so mode "3" runs. If that
     * returns a non-empty url and the user is not logged in, H5MiniGameActivity opens the url and
     * calls loadGame() from its callback.
     */
    fun requestMiniGame(mode: String) {
        mainView.apply {
            RequestManager(activity).getMiniGame(
                mode,
                RequestParams(),
                object : RequestCallBack {
                    override fun onRequestSuccess(content: String) {
                        try {
                            // A body that is not valid JSON goes to the catch below and still
                            // loads the game.
                            val json = JSONObject(content)
                            if (json.optBoolean("status")) {
                                val info = json.optJSONObject("info")
                                if (info == null) {
                                    loadGame()
                                } else {
                                    val url = info.optString("url")
                                    if (url.isNotEmpty()) {
                                        // In mode "1" a returned url is ignored and the game loads
                                        // directly. Only mode "3" opens the H5 page, and only for
                                        // a user who is not logged in.
                                        if (mode == "3") {
                                            if (SpUtil.IS_LOGGED) {
                                                loadGame()
                                            } else {
                                                H5MiniGameActivity.start(activity, url) {
                                                    loadGame()
                                                }
                                            }
                                        } else
                                            loadGame()
                                    } else
                                        loadGame()
                                }
                            } else {
                                if (mode == "1") {
                                    requestMiniGame("3")
                                } else {
                                    loadGame()
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            loadGame()
                        }
                    }

                    // Errors and timeouts fall through to loadGame() as well, so startup never
                    // stalls on this request.
                    override fun onRequestError(errorMsg: String?) {
                        LogUtil.e("onRequestError: $errorMsg")
                        loadGame()
                    }

                    override fun onRequestTimeout(errorMsg: String?) {
                        LogUtil.e("onRequestTimeout: $errorMsg")
                        loadGame()
                    }
                })
        }
    }

    override fun destroy() {
    }
}
