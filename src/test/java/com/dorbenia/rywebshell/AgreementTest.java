package com.dorbenia.rywebshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.peltetra.means.OutilString;
import com.peltetra.msdk.BaseZHwanCore;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2: the first open with show_permission_guideline=1 shows the agreement; agreeing goes on and is
 * remembered. Then the permission step's branches (MainPresenter.requestPermissions): a request shows as
 * the phone's "PERMISSION" lines, which come only while the permissions are not granted yet.
 * Declining ends the process (exitProcess), which would end the test JVM: tried by hand only.
 */
public class AgreementTest extends AppTestBase {
    private static final String GAME = "WEBVIEW https://h5.game1.example/h5/index.html?";
    private static final String DIALOG = "DIALOG RyAgreementGuidelineDialog: [不同意] [同意] web=" + OutilString.PRIVACY_POLICY;

    /** With skip_phone_permission=0 the permissions are asked on the first open, after agreeing. */
    @Test
    public void agreeGoesOnAndIsRemembered() throws Throwable {
        config().setProperty("show_permission_guideline", "1");
        config().setProperty("skip_phone_permission", "0");
        start();
        awaitShown(DIALOG);
        assertNull("the start waits for the agreement", BaseZHwanCore.sdkapi);
        revokePermissions();
        phone.run("tap 同意");
        awaitShown("PERMISSION " + Manifest.permission.READ_PHONE_STATE + " granted");
        awaitShown(GAME);
        nextLaunch();
        await(() -> countShown(GAME) == 2);
        assertEquals(1, countShown("DIALOG"));
    }

    /** After agreeing (FIRST_OPEN false): remove_permissions=1 asks nothing; else skip_phone_permission decides. */
    @Test
    public void permissionStepAfterAgreeing() throws Throwable {
        config().setProperty("show_permission_guideline", "1");
        config().setProperty("remove_permissions", "1");
        start();
        awaitShown(DIALOG);
        revokePermissions();
        phone.run("tap 同意");
        awaitShown(GAME);
        assertFalse("remove_permissions=1 asks for nothing", phone.saw("PERMISSION"));

        config().setProperty("remove_permissions", "0");
        nextLaunch();
        awaitShown("PERMISSION " + Manifest.permission.READ_PHONE_STATE + " granted");
        await(() -> countShown(GAME) == 2);

        config().setProperty("skip_phone_permission", "0");
        revokePermissions();
        int asked = countShown("PERMISSION");
        nextLaunch();
        await(() -> countShown(GAME) == 3);
        assertEquals("skip_phone_permission=0 asks only on a first open", asked, countShown("PERMISSION"));
    }

    /** Without the setting: no dialog, FIRST_OPEN stays true, so skip_phone_permission=0 still asks. */
    @Test
    public void withoutTheSettingNoDialogAndStillAFirstOpen() throws Throwable {
        config().setProperty("show_permission_guideline", "0");
        config().setProperty("skip_phone_permission", "0");
        start();
        awaitShown(GAME);
        revokePermissions();
        nextLaunch();
        awaitShown("PERMISSION " + Manifest.permission.READ_PHONE_STATE + " granted");
        await(() -> countShown(GAME) == 2);
        assertFalse(phone.saw("DIALOG"));
    }

    /** The app opens again as in a new process: MMKV reads what it stored. */
    private void nextLaunch() throws Throwable {
        set(MMKV.class, "sDefault", null);
        phone.run("restart");
    }

    private void revokePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
