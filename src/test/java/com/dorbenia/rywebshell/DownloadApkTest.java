/*
 * Checks that the page's downloadApk call saves the file under Downloads/games and tracks it in
 * HeartbeatService's shared list. The first two tests drive the whole app through the phone's "js"
 * command and wait for that list's single ApkInfo to reach success or error. The third calls
 * onDownloadStateChanged directly with DownloadInfo objects built by reflection, to pin down how
 * progress and state are copied. The list lives for the whole process, and the base class empties
 * it before each test, so each test sees only its own entries.
 */
package com.dorbenia.rywebshell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.peltetra.means.HeartbeatService;
import com.peltetra.msdk.api.downloader.ApkInfo;
import com.rzm.downloadlibrary.download.DownloadInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the page's downloadApk(url, packageName), kept by HeartbeatService. */
public class DownloadApkTest extends AppTestBase {
    /**
     * This is the live HeartbeatService.apkInfoList, not a copy, so the waits below see entries as
     * the app adds them.
     */
    private final List<ApkInfo> apks = HeartbeatService.apkInfoList;

    @Test
    public void downloadLandsInDownloadsGames() throws Throwable {
        String url = "https://h5.gamedata.example/gen/300.apk";
        start();
        awaitShown("WEBVIEW");
        phone.run("js downloadApk " + url + " com.example.none");
        awaitShown("TOAST 开始下载...");
        await(() -> apks.size() == 1 && apks.get(0).getCurrentState() == DownloadInfo.STATE_SUCCESS);
        assertEquals(url + " 100", apks.get(0).getDownloadUrl() + " " + apks.get(0).getProgress());
        byte[] served;
        // Fetches the same url again, so the saved file is compared byte for byte with what the
        // back-end serves.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        assertEquals(300 * 1024, served.length);
        assertArrayEquals(served, Files.readAllBytes(new File(games(), "300.apk").toPath()));
    }

    @Test
    public void installedPackageDownloadsNothingAndAFailedDownloadIsKeptAsError() throws Throwable {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        String missing = "http://h5.gamedata.example/files/missing.apk";
        start();
        awaitShown("WEBVIEW");
        phone.run("js downloadApk https://h5.gamedata.example/gen/8.apk com.EXAMPLE.Installed");
        phone.run("js downloadApk " + missing + " com.example.none");
        // Only the failed download becomes an entry; the installed package adds nothing to the
        // list.
        await(() -> apks.size() == 1 && apks.get(0).getCurrentState() == DownloadInfo.STATE_ERROR);
        assertEquals(missing + " 0", apks.get(0).getDownloadUrl() + " " + apks.get(0).getProgress());
        assertNull(backend.last("/gen/8.apk"));
        // The start toast appears once, for the missing file only, so an installed package skips
        // even the toast.
        assertEquals(1, phone.shown.stream().filter(l -> l.equals("TOAST 开始下载...")).count());
        // list() returns null when the folder does not exist, so both no folder and an empty
        // folder pass.
        String[] left = games().list();
        assertFalse(left != null && left.length > 0);
    }

    @Test
    public void heartbeatStateRules() {
        // The service is built directly, with no lifecycle; it only needs the shared list filled
        // below.
        HeartbeatService service = new HeartbeatService();
        ApkInfo other = new ApkInfo("other", "u0");
        ApkInfo first = new ApkInfo("k", "u1");
        ApkInfo second = new ApkInfo("k", "u1");
        apks.add(other);
        apks.add(first);
        apks.add(second);
        // Trace for entry "k"/"u1": 0.456 gives 45 (truncated, not rounded); 0.3 while downloading
        // keeps 45; state 4 takes 20 as given; 0.1 while downloading keeps 20; state 0 resets to
        // 0; state 5 sets 100 whatever the fraction.
        String seen = tell(service, 2, 0.456f) // downloading: truncated percent
                + tell(service, 2, 0.3f)        // downloading never goes back
                + tell(service, 4, 0.2f)        // error (as waiting, paused): taken as given
                + tell(service, 2, 0.1f)
                + tell(service, 0, 0.9f)        // none: back to 0
                + tell(service, 5, 0.3f);       // success: 100
        assertEquals("45/2 45/2 20/4 20/4 0/0 100/5 ", seen);
        // Only the first entry that matches key and url is updated; the duplicate and the other
        // key keep their 0/0.
        assertEquals("0/0 0/0", state(other) + " " + state(second));
    }

    private static File games() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "games");
    }

    /**
     * Each call builds a DownloadInfo for key "k" and url "u1" through reflection, sets its state
     * and fraction, hands it to the service, and returns the first matching entry (index 1) as
     * "progress/state ".
     */
    private String tell(HeartbeatService service, int state, float progress) {
        DownloadInfo info = ReflectionHelpers.callConstructor(DownloadInfo.class, from(String.class, "k"),
                from(String.class, ""), from(String.class, "u1"), from(String.class, "/f.apk"));
        ReflectionHelpers.callInstanceMethod(info, "update", from(int.class, state), from(float.class, progress));
        service.onDownloadStateChanged(info);
        return state(apks.get(1)) + " ";
    }

    private static String state(ApkInfo info) {
        return info.getProgress() + "/" + info.getCurrentState();
    }
}
