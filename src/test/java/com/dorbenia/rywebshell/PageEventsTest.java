/*
 * Checks the page events sent through the JS bridge. onLoginEvent fills LoginInfomayi's session,
 * loginSuccess stores a login flag in MMKV, and register, pay and custom events become AppLog
 * report lines printed to standard output. The platform log is posted to the back-end only when
 * the init flag is on and the version is 3.2.2.9. Before each test, standard output is wrapped so
 * that "[AppLog] " lines are copied into appLog; after each test the original stream is put back.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorbenia.rywebshell.base.WebScriptInterface;
import com.dorbenia.rywebshell.utils.SpUtil;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.soldano.common.GameInfo;
import com.soldano.report.ZsReport;
import com.tencent.mmkv.MMKV;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Job 4: the page's login, register, pay and custom events (session, AppLog reports, platform log). */
public class PageEventsTest extends AppTestBase {
    /**
     * Synchronized because the app prints reports from its own threads while the test reads the
     * list.
     */
    private final List<String> appLog = Collections.synchronizedList(new ArrayList<>());
    private PrintStream realOut;

    @Before
    public void captureAppLog() {
        realOut = System.out;
        // Only println(String) is overridden, so text printed through other print methods is
        // passed on without being captured.
        System.setOut(new PrintStream(realOut, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("[AppLog] ")) {
                    // 9 is the length of "[AppLog] ", so only the report text after the prefix is
                    // kept.
                    appLog.add(line.substring(9));
                }
                super.println(line);
            }
        });
    }

    @After
    public void restoreOut() {
        // Puts the real stream back, so later tests do not write through this wrapper.
        System.setOut(realOut);
    }

    @Test
    public void pageEventsFillTheSessionAndReport() throws Throwable {
        start();
        awaitShown("WEBVIEW");
        phone.run("js onLoginEvent {\"account\":\"a1\",\"uid\":\"77\",\"token\":\"t9\"}");
        phone.run("js loginSuccess");
        phone.run("js onRegisterEvent");
        phone.run("js onCustomEvent {\"eventType\":\"levelUp\",\"lv\":5}");
        phone.run("js onPayEvent {\"uid\":\"77\",\"goodDesc\":\"d\",\"goodName\":\"Gems\",\"goodID\":\"g1\","
                + "\"peyType\":\"wx\",\"goodPrice\":\"6\"}");
        // The bridge runs calls in order, so once the purchase line appears the earlier events
        // have been handled.
        await(() -> appLog.stream().anyMatch(l -> l.startsWith("purchase")));

        assertEquals("a1 77 t9", LoginInfomayi.zhognshangAccount + " " + LoginInfomayi.zhognshangUid
                + " " + LoginInfomayi.zhognshangToken);
        assertTrue(appLog.contains("register type=mobile success=true"));
        // goodDesc becomes type, peyType becomes channel, num is fixed at 1 and currency is ¥.
        assertTrue(appLog.contains("purchase type=d name=Gems id=g1 num=1 channel=wx currency=¥ success=true amount=6"));
        assertFalse(phone.shown.toString(), phone.saw("JS "));
        // kept across starts: a new process reads IS_LOGGED back from MMKV's file
        set(MMKV.class, "sDefault", null);
        assertTrue(SpUtil.INSTANCE.getIS_LOGGED());
    }

    @Test
    public void reportRulesAndBadJson() {
        Context app = RuntimeEnvironment.getApplication();
        // Only "1" counts as success: "true", "01" and a missing value all report false.
        for (String value : new String[]{"1", "true", "01", null}) {
            HashMap<String, String> params = new HashMap<>();
            params.put("registerType", "qq");
            params.put("isRegisterSuccess", value);
            ZsReport.getInstance().onRegisterEvent(app, params);
        }
        assertEquals(Arrays.asList("register type=qq success=true", "register type=qq success=false",
                "register type=qq success=false", "register type=qq success=false"), appLog);

        // goodNum is always 1; numbers are handed on as text; a price that is no integer stops the report
        WebScriptInterface page = new WebScriptInterface(app);
        // goodNum 3 is ignored (num=1), and the numeric price 7 is passed on as "7".
        page.onPayEvent("{\"goodName\":\"Gems\",\"goodNum\":3,\"goodPrice\":7}");
        assertThrows(NumberFormatException.class, () -> page.onPayEvent("{\"goodPrice\":\"6.5\"}"));
        assertEquals("purchase type=null name=Gems id=null num=1 channel=null currency=¥ success=true amount=7",
                appLog.get(4));
        assertEquals(5, appLog.size());

        LoginInfomayi.zhognshangAccount = "kept";
        // Bad JSON throws before any session field is written, so the account set above survives.
        assertThrows(JSONException.class, () -> page.onLoginEvent("{bad"));
        assertEquals("kept", LoginInfomayi.zhognshangAccount);
    }

    @Test
    public void platformLogNeedsTheInitFlagAndVersion3229() throws Throwable {
        start();
        awaitShown("WEBVIEW");
        // The version is set before the events, because it is read when each event is sent.
        GameInfo.getInstance().setVersion("3.2.2.9");
        phone.run("js onRegisterEvent"); // flag still off: the init reply is requested only on an SDK login
        // Waiting here makes sure the register event above was handled before the SDK login turns
        // the flag on.
        syncBridge("1");
        // An SDK login asks for the init reply, whose platform-log flag is awaited next.
        ZSwanCore.getInstance().login(RuntimeEnvironment.getApplication());
        await(() -> Boolean.TRUE.equals(GameInfo.getInstance().getSendPlatformLog()));
        GameInfo.getInstance().setVersion("3.2.2.8");
        phone.run("js onRegisterEvent");
        syncBridge("77");
        GameInfo.getInstance().setVersion("3.2.2.9");
        phone.run("js onPayEvent {\"uid\":\"77\",\"goodName\":\"Gems\",\"goodPrice\":\"6\"}");
        await(() -> platformLogs().stream().anyMatch(r -> r.params.containsKey("onEventPurchase")));

        List<Backend.Request> sent = platformLogs();
        // Exactly one post: neither register event was sent.
        assertEquals(1, sent.size());
        JSONObject purchase = new JSONObject(sent.get(0).params.get("onEventPurchase"));
        // goodNum is sent as "1" and the price as text, with the same currency and success value
        // as the AppLog report.
        assertEquals("Gems 1 6 ¥ true", purchase.getString("goodName") + " " + purchase.getString("goodNum") + " "
                + purchase.getString("goodPrice") + " " + purchase.getString("currency") + " "
                + purchase.getString("IsPaySuccess"));
        JSONObject gdata = new JSONObject(sent.get(0).params.get("gdata"));
        // The uid comes from the session set by the last syncBridge; game and cid come from the
        // config.
        assertEquals("77 1024 7", gdata.getString("uid") + " " + gdata.getString("game") + " " + gdata.getString("cid"));
    }

    /**
     * Posted platform logs, in the order the back-end recorded them.
     */
    private List<Backend.Request> platformLogs() {
        List<Backend.Request> sent = new ArrayList<>();
        for (Backend.Request r : backend.requests()) {
            if (r.path.endsWith("androidAdopenplatformLogInput.php")) {
                sent.add(r);
            }
        }
        return sent;
    }

    /** The bridge runs the page's calls in order: once this login is seen, the calls before it are done. */
    private void syncBridge(String uid) throws Throwable {
        // Each call uses a distinct account ("sync" + uid), so the wait below cannot be satisfied
        // by an earlier call.
        phone.run("js onLoginEvent {\"account\":\"sync" + uid + "\",\"uid\":\"" + uid + "\",\"token\":\"t\"}");
        await(() -> ("sync" + uid).equals(LoginInfomayi.zhognshangAccount));
    }
}
