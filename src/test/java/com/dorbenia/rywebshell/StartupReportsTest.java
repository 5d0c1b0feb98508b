package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.peltetra.channel.WalleChannelReader;
import com.peltetra.means.OutilString;
import com.peltetra.means.SPUtils;
import com.peltetra.means.ZS_tongji_post_serverExcep;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.HostChecker;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.http.RequestParams;
import com.soldano.common.GameInfo;
import com.soldano.report.ReportData;
import com.soldano.report.ZsReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 8: IP lookup, stored crash report, host check, Toutiao/Hume channel set-up, the signing block's channel. */
public class StartupReportsTest extends AppTestBase {
    /**
     * Holds the APK files that apk() writes; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void crashIsStoredAndSentOnceAtTheNextStartWithTheIpInPdata() throws Throwable {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.add(e));
            ZS_tongji_post_serverExcep.getInstance().init(app); // as ZsAplication does, over the system's handler
            start();
            // pdata carries the IP from the getIp reply only after the lookup has finished. The
            // count then proves that one successful answer means one request.
            await(() -> ZsPlatform.pdata.contains("\"ip\":\"203.0.113.7\""));
            assertEquals(1L, count("getIp.php"));
            // The handler runs on the dying thread before it ends, so join() returns only after
            // the crash has been stored.
            Thread game = new Thread(() -> {
                throw new IllegalStateException("boom in the game");
            });
            game.start();
            game.join();
            assertEquals("boom in the game", previous.get(0).getMessage());
            // The restart is where the stored report gets sent. Its pdata must hold the IP settled
            // by that start.
            phone.run("restart");
            awaitRequest("tongji.php");
            assertTrue(backend.last("tongji.php").params.get("gdata").contains("boom+in+the+game"));
            assertTrue(backend.last("tongji.php").params.get("pdata").contains("203.0.113.7"));
            await(() -> SPUtils.getSdkError(app) == null); // "200": the next start has none to send
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void ipIsAskedOnceMoreThen0000AndTheReportStaysUntil200() throws Throwable {
        // This stores a report before start, as a crash in an earlier run would leave one.
        RequestParams stored = new RequestParams();
        stored.put("gdata", "earlier crash");
        SPUtils.saveSdkError(app, stored);
        // A 500 answer leads to one retry (2 requests), and then pdata falls back to 0.0.0.0.
        backend.reply("getIp.php", "status: 500\n");
        backend.reply("tongji.php", "busy");
        start();
        awaitRequest("tongji.php"); // sent once the IP is settled
        assertEquals(2L, count("getIp.php"));
        assertTrue(ZsPlatform.pdata, ZsPlatform.pdata.contains("\"ip\":\"0.0.0.0\""));
        // Worked count: 2 requests from the first start, plus an empty answer and its retry, gives
        // 4.
        backend.reply("getIp.php", ""); // an empty answer is asked once more too
        backend.reply("tongji.php", "200");
        phone.run("restart");
        // The "busy" reply left the report stored, so the restart sends the same gdata again. The
        // "200" reply then removes it.
        await(() -> count("tongji.php") == 2); // kept after "busy"
        assertEquals(4L, count("getIp.php"));
        assertEquals("earlier crash", backend.last("tongji.php").params.get("gdata"));
        await(() -> SPUtils.getSdkError(app) == null);
    }

    @Test
    public void hostCheckKeepsTheFirstDomainThatAnswers() throws Throwable {
        // With api1 failing, the check settles on api2, and IP addresses are rewritten to that
        // host.
        backend.reply("api1.basedata.example@checkHost.php", "status: 500\n");
        start();
        awaitShown("WEBVIEW https://h5.game1.example/");
        ZSwanCore.getInstance().login(app); // the SDK's login runs the check
        await(() -> HostChecker.INSTANCE.replaceHost(OutilString.IP).equals("https://api2.basedata.example/api/getIp.php"));
        // After the restart, getIp goes to api2, so the chosen domain outlives the process start.
        phone.run("restart");
        await(() -> count("getIp.php") == 2);
        assertEquals("api2.basedata.example", backend.last("getIp.php").host);
        // The api1 override is still active here, so both domains fail.
        backend.reply("api2.basedata.example@checkHost.php", "status: 500\n"); // none answers: the base domain again
        ZSwanCore.getInstance().login(app);
        await(() -> HostChecker.INSTANCE.replaceHost(OutilString.IP).equals(OutilString.IP));
        backend.resetReplies(); // both answer: the first is kept
        ZSwanCore.getInstance().login(app);
        await(() -> HostChecker.INSTANCE.replaceHost(OutilString.IP).equals("https://api1.basedata.example/api/getIp.php"));
    }

    @Test
    public void appLogGetsTheDecryptedAppIdAndHumeTheGameIds() throws Throwable {
        // The expected appId=163 in the log is what the app derives from this tt_appId, not the
        // raw value.
        config().setProperty("tt_appId", "8x0y1z3q8abc");
        config().setProperty("channel", "ch9");
        // The value "11-22-33" is split on '-' into adId, channel and appId, in that order.
        System.setProperty("hume.channel", "11-22-33");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The tee keeps the console output while capturing it. write is synchronized because the
        // app may print from several threads, and autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
        try {
            start();
            await(() -> printed.toString().contains("[AppLog] init appId=163 channel=ch9"));
            GameInfo info = GameInfo.getInstance();
            assertEquals(Arrays.asList("11", "22", "33"), Arrays.asList(info.getAdId(), info.getChannel(), info.getAppId()));
        } finally {
            System.setOut(out);
            System.clearProperty("hume.channel");
        }
    }

    @Test
    public void humeChannelRulesAndChannelDataFromTheSigningBlock() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        GameInfo.initGameInfo(activity);
        GameInfo info = GameInfo.getInstance();
        try {
            // "0-22-33" and "11-x-33" are rejected, so the ids stay 3, 7, 5, the aid, cid and
            // appid of the game URL in StartTest. "11-22" sets only adId and channel, and appId
            // stays 5.
            for (String channel : new String[]{"0-22-33", "11-x-33", "11-22"}) {
                System.setProperty("hume.channel", channel);
                ZsReport.getInstance().onCreate(activity);
                List<String> ids = Arrays.asList(info.getAdId(), info.getChannel(), info.getAppId());
                assertEquals(channel, channel.equals("11-22") ? Arrays.asList("11", "22", "5") : Arrays.asList("3", "7", "5"), ids);
            }
        } finally {
            System.clearProperty("hume.channel");
        }
        // Without a signing block there is no channel map and no channel data.
        activity.getApplicationInfo().sourceDir = apk(null).getPath();
        assertNull(WalleChannelReader.getRyChannelInfoMap(activity));
        assertNull(ReportData.getChannelData(activity)); // nothing configured
        activity.getApplicationInfo().sourceDir = apk("{\"tt_appId\":\"8x0y1z3q8abc\",\"channel\":\"walle\"}").getPath();
        assertEquals("ChannelBean{appId='8x0y1z3q8abc', channel='walle'}", String.valueOf(ReportData.getChannelData(activity)));
    }

    /** A small APK: one entry, then (when channel is given) a signing block with Walle's channel pair. */
    private File apk(String channel) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(new byte[100]);
        }
        byte[] bytes = zip.toByteArray();
        // ZipOutputStream writes no archive comment, so the end-of-central-directory record is
        // exactly the last 22 bytes. Offset 16 in that record is where the central directory
        // starts.
        ByteBuffer eocd = ByteBuffer.wrap(bytes, bytes.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cd = eocd.getInt(16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The local entries are copied unchanged. The signing block must sit directly before the
        // central directory.
        out.write(bytes, 0, cd);
        if (channel != null) {
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            // The size field counts everything after itself: pair length (8), pair id (4), value,
            // the repeated size (8) and the 16-byte magic. For a 20-byte value that is 56, and the
            // buffer adds 8 bytes for the leading size, giving 64.
            long size = 8 + 4 + value.length + 8 + 16;
            ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            out.write(block.array());
            eocd.putInt(16, cd + block.capacity());
        }
        out.write(bytes, cd, bytes.length - cd);
        File file = tmp.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    private long count(String path) {
        // Only the path suffix is matched, so requests to any host count.
        return backend.requests().stream().filter(r -> r.path.endsWith(path)).count();
    }
}
