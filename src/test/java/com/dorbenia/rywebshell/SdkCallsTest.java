/*
 * Checks the ZSwanCore calls a game makes after the start (login, changeAccount, exitGame and role
 * events), the online on/off rules of ZsPlatformPlugin, and the online report and heartbeat
 * services. startGame starts the app and reads the Activity that MainPresenter stored in
 * BaseZHwanCore's context field, so the calls use the same activity a game would hold. Role and
 * online reports go to tongji.php; reports() and report() pick them out of the back-end's recorded
 * requests, and assertSigned checks each one's md5 sign. Some tests set ZsPlatform's static fields
 * directly before starting; the base class resets only part of them.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.db.ConversionEventDao;
import com.peltetra.means.ZS_tongji_onlie_server;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.ZsConfig;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.rzm.downloadlibrary.utils.Md5Utils;
import com.soldano.common.FileUtils;
import com.soldano.common.GameInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** Jobs 9 and 10: ZSwanCore's calls as a game makes them after the start, and the two services. */
public class SdkCallsTest extends AppTestBase {
    private static final String[] ROLE_EVENTS = {"loginServerBefore", "loginServer", "createRoleInfo",
            "postRoleLevel", "enterGameView"};

    /**
     * The same singleton that startGame reads the context from.
     */
    private final ZSwanCore core = ZSwanCore.getInstance();

    @Test
    public void loginChangeAccountAndExitReachBackEndAndListener() throws Throwable {
        ZsPlatform.Cycletime = 300;
        ZsPlatform.is_service = false;
        Activity game = startGame();
        // Registered after the start and followed by a clear, so only the login below meets this
        // reply.
        backend.reply("unionInit.php", "{\"status\":true,\"info\":{\"playtime_limit\":true,"
                + "\"playtime_limit_time\":120,\"is_send_platform_log\":true}}");
        backend.clear();

        core.login(game);
        awaitRequest("unionInit.php");
        Map<String, String> init = backend.last("unionInit.php").params;
        // The ids and the SDK version come from the config; the areaid is 1.
        assertEquals("1024|1|7|3|88|3.2.3.0|1", String.join("|", init.get("gid"), init.get("pid"), init.get("cid"),
                init.get("aid"), init.get("pkid"), init.get("sdkver"), init.get("areaid")));
        // apksignmd5 is the md5 of the first signing certificate's bytes.
        byte[] cert = game.getPackageManager().getPackageInfo(game.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        assertEquals(Md5Utils.md5(cert), init.get("apksignmd5"));
        // playtime_limit_time 120 from the reply becomes Cycletime.
        await(() -> ZsPlatform.Cycletime == 120);
        assertTrue(ZsPlatform.is_service);
        assertTrue(GameInfo.getInstance().getSendPlatformLog());
        // LoginCallback reached MainPresenter's listener: the domain check and the mini game run again.
        awaitRequest("splashMiniGame.php");
        assertTrue(logged("RyWebShell", "LoginCallback 1"));

        // A session and a role, as a logged-in game has them.
        LoginInfomayi.zhognshangUid = "u1";
        // A session is set so the check below can show changeAccount clears it.
        LoginInfomayi.zhognshangToken = "t1";
        GameInfo.getInstance().setServer("12");
        GameInfo.getInstance().setRoleLevel("5");
        core.changeAccount(game);
        // Waits for the server to be emptied; then the role level must be "0" and the uid and
        // token empty.
        await(() -> GameInfo.getInstance().getServer().isEmpty());
        assertEquals("0", GameInfo.getInstance().getRoleLevel());
        assertEquals("", LoginInfomayi.zhognshangUid + LoginInfomayi.zhognshangToken);

        LoginInfomayi.zhognshangUid = "u1";
        // exitGame clears the uid and reaches the listener with code 1.
        core.exitGame(game);
        await(() -> logged("RyWebShell", "ExitCallback 1"));
        assertEquals("", LoginInfomayi.zhognshangUid);
    }

    @Test
    public void roleEventsSendSignedReportsAndOnlineFollowsResumeAndStop() throws Throwable {
        startGame();
        backend.clear();
        HashMap<String, String> role = new HashMap<>();
        role.put("serverId", "12");
        role.put("serverName", "龙城");
        role.put("roleid", "r7");
        role.put("rolename", "剑客");
        role.put("roleLevel", "5");
        for (String event : ROLE_EVENTS) {
            core.sendInfoAboutGame(event, role);
        }
        // Waits for at least the six report types before any of them are read.
        await(() -> reports().size() >= 6);
        assertEquals("12|龙城|r7|剑客|5", String.join("|", GameInfo.getInstance().getServer(),
                GameInfo.getInstance().getServerName(), GameInfo.getInstance().getRoleId(),
                GameInfo.getInstance().getRoleName(), GameInfo.getInstance().getRoleLevel()));
        Map<String, String> seen = new HashMap<>();
        for (Backend.Request r : reports()) {
            // Every report carries the config's uid and the role's server 12 in gdata.
            JSONObject gdata = new JSONObject(r.params.get("gdata"));
            assertEquals("YOUR_UID", gdata.getString("uid"));
            assertEquals("12", gdata.getString("server"));
            // Stores "role/roleLevel/roleid param", with an empty part when a field is missing; a
            // later report of the same type replaces the earlier one.
            seen.put(r.params.get("type"), gdata.optString("role") + "/" + gdata.optString("roleLevel")
                    + "/" + r.params.getOrDefault("roleid", ""));
            assertSigned(r);
        }
        assertEquals(6, seen.size());
        // entry_before carries no role fields, and game_view puts the role id in gdata's role
        // field with no roleid parameter, giving "r7/5/".
        assertEquals("//", seen.get("entry_before"));
        assertEquals("/5/r7", seen.get("entry"));
        assertEquals("剑客//r7", seen.get("role"));
        assertEquals("剑客/5/r7", seen.get("level"));
        assertEquals("r7/5/", seen.get("game_view"));
        assertEquals("剑客/5/r7", seen.get("online"));

        // onStop stops the online service; after the clear, onResume starts it again and a new
        // online report is sent.
        core.onStop();
        await(() -> !ZS_tongji_onlie_server.isServiceRunning());
        backend.clear();
        core.onResume();
        await(() -> report("online") != null);
        // getMd5 keeps the leading zeros of each byte (d41d8cd98f00b204...).
        assertEquals(Md5Utils.md5("".getBytes()), RequestManager.getMd5(""));
    }

    /** ZsPlatformPlugin: when a session goes online (the online service runs) and offline. */
    @Test
    public void onlineStartStopRules() throws Throwable {
        startGame();
        // The plugin that the game's init stored in sdkapi.
        ZsPlatformPlugin plugin = ((ZsPlatform) BaseZHwanCore.sdkapi).tgplatformPlugin;
        GameInfo info = GameInfo.getInstance();
        info.setServer("12");
        // Going online needs all three: the game view entered, a server other than "0", and a
        // non-empty token; each check below leaves one of them out.
        plugin.onResume();
        assertFalse("not in the game view yet", ZsPlatform.isonlienPal);
        ZsPlatform.is_enter_gameview = true;
        info.setServer("0");
        plugin.onResume();
        assertFalse("server 0", ZsPlatform.isonlienPal);
        info.setServer("12");
        LoginInfomayi.zhognshangToken = "";
        plugin.onResume();
        assertFalse("no token", ZsPlatform.isonlienPal);
        LoginInfomayi.zhognshangToken = "t1";
        plugin.onResume();
        assertTrue(ZsPlatform.isonlienPal);
        await(ZS_tongji_onlie_server::isServiceRunning);
        // onStop turns the online flag off and stops the service.
        plugin.onStop();
        assertFalse(ZsPlatform.isonlienPal);
        await(() -> !ZS_tongji_onlie_server.isServiceRunning());

        info.setServer("");
        assertThrows(NullPointerException.class, plugin::loginServer);
        info.setServer("0");
        info.setRoleLevel("0");
        backend.clear();
        // With server "0", loginServer still sends the entry report but does not go online.
        plugin.loginServer();
        assertFalse("server 0 logs in without going online", ZsPlatform.isonlienPal);
        await(() -> report("entry") != null);
        // entryGameView uses a different rule: server "0" goes online once the role level is not
        // "0".
        plugin.entryGameView();
        assertFalse("server 0 and level 0", ZsPlatform.isonlienPal);
        info.setRoleLevel("5");
        plugin.entryGameView();
        assertTrue("server 0 with a level goes online", ZsPlatform.isonlienPal);
    }

    /** Before init there is no listener: the calls that report "not initialised" drop it. */
    @Test
    public void callsBeforeInitDoNotCrash() throws Exception {
        set(BaseZHwanCore.class, "instance", null);
        // A new instance after the singleton field was cleared; it has not been initialised.
        ZSwanCore fresh = ZSwanCore.getInstance();
        fresh.login(RuntimeEnvironment.getApplication());
        fresh.pay(RuntimeEnvironment.getApplication(), new HashMap<>());
        fresh.showFolatcent();
        fresh.hideFolatcent();
        // Runs anything posted to the main thread; the calls must not crash and sdkapi stays null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BaseZHwanCore.sdkapi);
    }

    /** A missing file: ZsConfig reports the failure alone, FileUtils gives no bytes. */
    @Test
    public void missingFilesGiveFailureAlone() {
        List<String> heard = new ArrayList<>();
        ZSResultListener listener = new ZSResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                heard.add("success");
            }

            @Override
            public void onFailure(String errorMsg) {
                heard.add(errorMsg);
            }
        };
        // The file name is a static field, so it is saved here and put back in finally for later
        // tests.
        String name = ZsConfig.CONFIG_FILE_NAME;
        // The real file reports success. A missing file reports only its name followed by the
        // error text, with no success call.
        new ZsConfig(RuntimeEnvironment.getApplication(), listener);
        ZsConfig.CONFIG_FILE_NAME = "missing.xml";
        try {
            new ZsConfig(RuntimeEnvironment.getApplication(), listener);
        } finally {
            ZsConfig.CONFIG_FILE_NAME = name;
        }
        assertEquals(List.of("success", "missing.xml文件配置错误"), heard);
        // A missing file gives null bytes rather than an exception.
        assertNull(FileUtils.getBytesByFile(RuntimeEnvironment.getApplication().getFilesDir() + "/missing.bin"));
    }

    /** serverdebug=1 (as shipped): the online report's callback hears the reply and no error. */
    @Test
    public void onlineReportCallbackHearsNoError() throws Throwable {
        Activity game = startGame();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The callback must get exactly one call, and that call must be success.
        new RequestManager(game).onlineSend("1", "u1", "7", "3", "1024", "1", "12", "r", "5", "0", "1.2.3.4",
                "3.2.3.0", "88", new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String result) {
                        heard.add("success");
                    }

                    @Override
                    public void onRequestError(String errorMsg) {
                        heard.add(errorMsg);
                    }

                    @Override
                    public void onRequestTimeout(String timeoutMsg) {
                        heard.add(timeoutMsg);
                    }
                });
        await(() -> !heard.isEmpty());
        assertEquals(List.of("success"), heard);
    }

    @Test
    public void heartbeatSendsNothingOnceExpired() throws Throwable {
        // A conversion time 60 seconds in the past makes the heartbeat log that it has expired.
        config().setProperty("conversion_time", String.valueOf(Instant.now().getEpochSecond() - 60));
        event("u1", "1700000000", 2);
        startGame();
        await(() -> logged("zssdk", "测试已过期"));
        assertEquals(0, ticks());
        assertTrue(conversions().isEmpty());
    }

    /** Starts the app; the activity that MainPresenter gave init is the one a game holds. */
    private Activity startGame() throws Throwable {
        start();
        awaitShown("WEBVIEW ");
        // The context field is read through reflection because the test needs the stored Activity
        // itself.
        Field context = BaseZHwanCore.class.getDeclaredField("context");
        context.setAccessible(true);
        return (Activity) context.get(core);
    }

    private List<Backend.Request> reports() {
        return backend.requests().stream().filter(r -> r.path.endsWith("/tongji.php")).collect(Collectors.toList());
    }

    private Backend.Request report(String type) {
        return reports().stream().filter(r -> type.equals(r.params.get("type"))).findFirst().orElse(null);
    }

    private List<Backend.Request> conversions() {
        return backend.requests().stream().filter(r -> r.path.endsWith("/conversion.php")).collect(Collectors.toList());
    }

    /**
     * Counts "zssdk" log lines that begin with the prefix this test treats as one heartbeat tick.
     */
    private static int ticks() {
        return (int) ShadowLog.getLogsForTag("zssdk").stream().filter(l -> l.msg.startsWith("进入任务")).count();
    }

    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    /** A conversion event as the app's other parts store it in the table that ConversionEventDao reads. */
    private static void event(String uid, String time, int event) {
        // Querying first makes the DAO create the database and its table, because openDatabase
        // with OPEN_READWRITE alone fails on a missing file.
        new ConversionEventDao(RuntimeEnvironment.getApplication()).queryLastEvent();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("conversion_event.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL("INSERT INTO conversion_event (uid, time, event) VALUES (?, ?, ?)", new Object[]{uid, time, event});
        }
    }

    /** As the back-end checks it: md5 of the sorted "key=value&" pairs of pdata, then of gdata, then rectime. */
    private static void assertSigned(Backend.Request r) throws Exception {
        // Pairs are sorted as whole "key=value&" strings. For example, pdata {"b":2,"a":1} gives
        // "a=1&b=2&", which is followed by gdata's pairs and then rectime.
        String text = pairs(new JSONObject(r.params.get("pdata"))) + pairs(new JSONObject(r.params.get("gdata")))
                + r.params.get("rectime");
        assertEquals("sign of " + r.params.get("type"), Md5Utils.md5(text.getBytes(StandardCharsets.UTF_8)), r.params.get("sign"));
    }

    private static String pairs(JSONObject json) {
        List<String> pairs = new ArrayList<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns the value as JSON holds it, so numbers and nested objects are written
            // with their toString form.
            pairs.add(key + "=" + json.opt(key) + "&");
        }
        Collections.sort(pairs);
        return String.join("", pairs);
    }
}
