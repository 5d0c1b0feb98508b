/*
 * Checks the page's callPay and callLogout. A pay request to unionPay.php combines the page's
 * order JSON, the session from onLoginEvent and values from the config. Results reach
 * MainPresenter's listener, which logs them under the tag "RyWebShell", and logged counts those
 * lines through ShadowLog. Code 1 appears only after an accepted order; a refused order, a failed
 * request or a missing session gives code 2 with an errorMessage bundle.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltetra.msdk.api.LoginInfomayi;
import com.soldano.common.GameInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;

/** Job 5: the page's callPay (RequestManager.payPlatformRequest) and callLogout. */
public class PayLogoutTest extends AppTestBase {

    @Test
    public void payGoesToTheBackEndWithThePageSession() throws Throwable {
        start();
        awaitShown("WEBVIEW");
        phone.run("js onLoginEvent {\"account\":\"a1\",\"uid\":\"77\",\"token\":\"t9\"}");
        phone.run("js callPay {\"gameOrder\":\"o1\",\"money\":\"6\",\"server\":\"s1\",\"goodsId\":\"g1\","
                + "\"goodName\":\"Gems\",\"goodsNum\":\"2\",\"rolename\":\"Hero\",\"roleid\":\"9\",\"roleLevel\":\"3\","
                + "\"vipLevel\":\"4\",\"uid\":\"x\",\"token\":\"y\"}");
        awaitRequest("unionPay.php");

        Backend.Request pay = backend.last("unionPay.php");
        assertEquals("api.basedata.example/sdk/unionPay.php", pay.host + pay.path); // config test=0
        StringBuilder sent = new StringBuilder();
        // Renamed keys are checked as well: the page's goodName is sent as goodsName, rolename as
        // role, and roleid under both role_id and roleid.
        for (String key : ("gameOrder money server goodsId goodsName goodsNum role role_id roleid roleLevel vipLevel"
                + " uid token game pid areaid cid aid adtype pkid appid").split(" ")) {
            sent.append(key).append('=').append(pay.params.get(key)).append(' ');
        }
        // uid and token come from the login session (77/t9), not from the page's "x"/"y".
        assertEquals("gameOrder=o1 money=6 server=s1 goodsId=g1 goodsName=Gems goodsNum=2 role=Hero role_id=9 roleid=9"
                + " roleLevel=3 vipLevel=4 uid=77 token=t9 game=1024 pid=1 areaid=1 cid=7 aid=3 adtype=0 pkid=88 appid=5 ",
                sent.toString());
        // The back-end's default reply accepts the order, so code 1 is logged once.
        await(() -> logged("payCallback 1") == 1);
    }

    @Test
    public void logoutClearsTheSessionAndPayIsRefused() throws Throwable {
        start();
        awaitShown("WEBVIEW");
        phone.run("js onLoginEvent {\"account\":\"a1\",\"uid\":\"77\",\"token\":\"t9\"}");
        // Server and role are set so that the check below can show logout clears them.
        GameInfo.getInstance().setServer("s1");
        GameInfo.getInstance().setRoleId("9");
        phone.run("js callLogout");
        await(() -> logged("LoginOutCallback 1") == 1);
        // All four session fields, the phone included, are emptied.
        assertEquals("|||", LoginInfomayi.zhognshangAccount + "|" + LoginInfomayi.zhognshangUid + "|"
                + LoginInfomayi.zhognshangToken + "|" + LoginInfomayi.zhognshangPhone);
        // Server and role id become empty and the role level becomes "0", giving "|0".
        assertEquals("|0", GameInfo.getInstance().getServer() + GameInfo.getInstance().getRoleId() + "|"
                + GameInfo.getInstance().getRoleLevel());

        phone.run("js callPay {\"gameOrder\":\"o2\",\"money\":\"6\"}");
        // With no session, the pay is refused inside the app: a toast, code 2 with its
        // errorMessage, and no request to the back-end.
        awaitShown("TOAST 请先登录账号");
        await(() -> logged("payCallback 2 Bundle[{errorMessage=未登录}]") == 1);
        assertNull(backend.last("unionPay.php"));
    }

    @Test
    public void refusedOrderGivesCode2WithItsInfoAndMultiPlatformSkipsCode1() throws Throwable {
        // Every pay from here on is refused, with that info text.
        backend.reply("unionPay.php", "{\"status\":false,\"info\":\"订单重复\"}");
        start();
        awaitShown("WEBVIEW");
        phone.run("js callPay {\"gameOrder\":\"o1\",\"money\":\"6\"}"); // InitCallback's session
        await(() -> logged("payCallback 2 Bundle[{errorMessage=订单重复}]") == 1);
        // A refused order never gives code 1.
        assertEquals(0, logged("payCallback 1"));

        GameInfo.getInstance().setPlatform("2");
        phone.run("js callPay {\"gameOrder\":\"o2\",\"money\":\"6\"}");
        await(() -> logged("payCallback 2 Bundle[{errorMessage=订单重复}]") == 2);
        Map<String, String> second = backend.last("unionPay.php").params;
        assertEquals("o2 2", second.get("gameOrder") + " " + second.get("pid"));
        assertEquals(0, logged("payCallback 1"));
    }

    /** A failed request gives code 2 in both branches, and no code 1. */
    @Test
    public void failedPayRequestGivesCode2() throws Throwable {
        // An HTTP 500 reply, so the request itself fails.
        backend.reply("unionPay.php", "status: 500\nerror");
        start();
        awaitShown("WEBVIEW");
        phone.run("js callPay {\"gameOrder\":\"o1\",\"money\":\"6\"}");
        // A prefix match, because the network error message goes on past the text shown here.
        await(() -> logged("payCallback 2 Bundle[{errorMessage=网络异常") == 1);
        GameInfo.getInstance().setPlatform("2");
        phone.run("js callPay {\"gameOrder\":\"o2\",\"money\":\"6\"}");
        await(() -> logged("payCallback 2 Bundle[{errorMessage=网络异常") == 2);
        assertEquals(0, logged("payCallback 1"));
    }

    /** How many times MainPresenter's listener logged a line starting so. */
    private static int logged(String prefix) {
        // Reads only the "RyWebShell" tag and counts matching lines from the start of the test.
        return (int) ShadowLog.getLogsForTag("RyWebShell").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }
}
