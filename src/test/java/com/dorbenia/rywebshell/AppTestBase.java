package com.dorbenia.rywebshell;

import static org.junit.Assert.assertTrue;

import com.luck.picture.lib.utils.DoubleUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.HostChecker;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.means.HeartbeatService;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.Backend;
import start.Start;

/**
 * Runs the app as the start does: the stand-in back-end, then the phone around the app. The app's
 * process-wide state is reset before each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    protected Backend backend;
    protected Start.Phone phone;

    @Before
    public void newProcess() throws Exception {
        backend = Backend.start();
        backend.resetReplies();
        backend.clear();
        set(GameInfo.class, "instance", null);
        set(MultiConfigHelper.class, "properties", null);
        set(HostChecker.INSTANCE, "host", null);
        BaseZHwanCore.sdkapi = null;
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        ZsPlatform.is_enter_gameview = false;
        ZsPlatform.isonlienPal = false;
        ZsPlatform.pdata = "";
        HeartbeatService.apkInfoList.clear();
        // PictureSelector's click guard keeps the last click on SystemClock, which starts again with each test
        set(DoubleUtils.class, "lastClickTime", 0L);
    }

    @After
    public void closeApp() {
        if (phone != null) {
            phone.close();
        }
    }

    /** The multi config as the app reads it; a test changes it before the start. */
    protected Properties config() {
        return MultiConfigHelper.getMultiFile(RuntimeEnvironment.getApplication());
    }

    protected Start.Phone start() throws Throwable {
        phone = new Start.Phone().open();
        return phone;
    }

    protected void await(BooleanSupplier condition) throws Throwable {
        assertTrue("timed out", phone.until(condition, 20000));
    }

    protected void awaitShown(String prefix) throws Throwable {
        assertTrue("not shown: " + prefix + "\n" + phone.shown, phone.until(() -> phone.saw(prefix), 20000));
    }

    /** How many lines shown so far start with prefix. */
    protected int countShown(String prefix) {
        synchronized (phone.shown) {
            return (int) phone.shown.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    protected void awaitRequest(String path) throws Throwable {
        await(() -> backend.last(path) != null);
    }

    protected static void set(Object owner, String name, Object value) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }
}
