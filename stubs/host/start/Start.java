/*
 * The start: hosts the app under Robolectric as a phone would, with the stand-in back-end
 * (backend.Backend) running. It stands in for the device and its system: Android itself is
 * Robolectric's; this class does what a phone's system and its user would do around the app.
 *
 * - ZsAplication (from the manifest), then MainActivity; the main looper's clock follows real time,
 *   so posted and delayed work and replies of background threads run as on a phone.
 * - The permissions of the manifest (and those MainPresenter asks PermissionX for) are granted; a
 *   later runtime request is answered as the system would (granted when the manifest declares it).
 * - The app's package carries a signing certificate, as an installed app does.
 * - Activities and services that the app starts are created (services are listed as running for
 *   ActivityManager.getRunningServices); a camera app answers MediaStore.ACTION_IMAGE_CAPTURE, and
 *   MediaProvider stands in for the system's MediaStore (content://media/...).
 * - Prints what a user would see: "ACTIVITY", "WEBVIEW" (each URL a WebView loads), "DIALOG" (with
 *   its texts), "TOAST", "PERMISSION"; "CRASH" when the main thread throws (the session then ends).
 * - Commands on standard input: js METHOD ARG... | tap TEXT | back | pick FILE... | restart | quit
 *   (see HELP). End of input quits. Option -v (or -Dstart.verbose=true) prints the app's log too.
 *
 * Robolectric needs its JUnit runner: main() starts the back-end and runs Session.session() as a
 * one-test JUnit request.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;

import com.dorbenia.rywebshell.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class Start {

    static final String HELP = "commands: js METHOD ARG... | tap TEXT | back | pick [FILE...] | restart | quit";

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            if ("-v".equals(arg)) {
                System.setProperty("start.verbose", "true");
            } else {
                System.err.println("usage: stubs/start.sh [-v]    (-v also prints the app's log)");
                System.exit(2);
            }
        }
        Backend backend = Backend.start();
        System.out.println("START back-end on 127.0.0.1 (https 443, http 80); starting the app under Robolectric...");
        Result result = new JUnitCore().run(Request.method(Session.class, "session"));
        for (Failure failure : result.getFailures()) {
            System.out.println("START failed: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? Integer.getInteger("start.status", 0) : 1);
    }

    /**
     * The interactive session: Robolectric runs it as its only test. Conscrypt stays off: installed
     * as the JVM's first security provider it breaks the JDK TLS that the back-end in this JVM serves
     * with; the app's HTTPS then uses the JDK's TLS as well. Graphics are NATIVE, as on a phone:
     * Bitmap decodes and compresses real image bytes (Robolectric's LEGACY shadows write none).
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void session() throws Exception {
            new Phone().session();
        }
    }

    /**
     * The phone around the app: the system's part (permissions, activities, services, pickers) and
     * what a user sees and does. The interactive session drives it from standard input; the tests
     * drive it through command() and until().
     */
    public static class Phone {
        private static final long TICK_MS = 20;
        /** What MainPresenter asks PermissionX for. */
        private static final String[] PERMISSIONX_ASKED = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        /** Activity.requestPermissions starts this (the system's permission dialog). */
        private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
        private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        private static final String EXTRA_PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

        /** An activity of the app that the host has created. */
        private static final class Entry {
            final ActivityController<? extends Activity> controller;
            final Intent intent;
            final int requestCode;
            final Entry caller;
            boolean resumed;
            boolean stopped;

            Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Entry caller) {
                this.controller = controller;
                this.intent = intent;
                this.requestCode = requestCode;
                this.caller = caller;
            }

            Activity activity() {
                return controller.get();
            }
        }

        /** An activity outside the app (camera, gallery...) that an activity waits on for a result. */
        private static final class Pick {
            final Intent intent;
            final Entry caller;
            /** The activities that it covered (stopped), started again when it answers. */
            final List<Entry> covered;

            Pick(Intent intent, Entry caller, List<Entry> covered) {
                this.intent = intent;
                this.caller = caller;
                this.covered = covered;
            }
        }

        private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        private final List<Entry> stack = new ArrayList<>();
        private final List<Pick> picks = new ArrayList<>();
        private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        private final Map<WebView, String> loadedUrls = new WeakHashMap<>();
        private final Set<Object> answeredRequests = Collections.newSetFromMap(new IdentityHashMap<>());
        private Application app;
        private Set<String> declared;
        private MediaProvider media;
        private HandlerThread bridgeThread;
        private Handler bridge;
        private boolean verbose;
        private int startId;
        /** The app's service connections already seen bound (a bind creates, it does not start). */
        private final Set<ServiceConnection> bound = Collections.newSetFromMap(new IdentityHashMap<>());
        private int dialogsSeen;
        private int toastsSeen;
        /** An app crash on a thread other than the main one (a click run on the dialog's thread). */
        private volatile Throwable crashed;

        /** Every line shown to the user so far (what is printed). */
        public final List<String> shown = Collections.synchronizedList(new ArrayList<>());

        void say(String line) {
            shown.add(line);
            System.out.println(line);
        }

        /** True when a line shown so far starts with prefix. */
        public boolean saw(String prefix) {
            synchronized (shown) {
                for (String line : shown) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Lets the phone run (clock, replies, activities) until condition holds; false on time-out. */
        public boolean until(java.util.function.BooleanSupplier condition, long timeoutMs) throws Throwable {
            long end = realMillis() + timeoutMs;
            long last = realMillis();
            while (!condition.getAsBoolean()) {
                if (realMillis() > end) {
                    return false;
                }
                Thread.sleep(TICK_MS);
                long now = realMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
                last = now;
                observe();
            }
            return true;
        }

        /** Runs a command as typed on standard input; false for quit. */
        public boolean run(String line) throws Throwable {
            boolean more = command(line.trim());
            shadowOf(Looper.getMainLooper()).idle();
            observe();
            return more;
        }

        /** The system's part, then the launcher opens MainActivity. */
        public Phone open() throws Exception {
            app = RuntimeEnvironment.getApplication();
            verbose = Boolean.getBoolean("start.verbose");
            if (verbose) {
                ShadowLog.stream = System.out;
            }
            declared = declaredPermissions();
            Set<String> grant = new HashSet<>(declared);
            grant.addAll(Arrays.asList(PERMISSIONX_ASKED));
            // Unlike a phone, where runtime permissions start ungranted and an app cannot hold one
            // its manifest does not declare, every declared permission and each of
            // PERMISSIONX_ASKED is granted before the app starts.
            shadowOf(app).grantPermissions(grant.toArray(new String[0]));
            // A phone has an ANDROID_ID (64 random bits, in hex); Robolectric has none.
            if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                        Long.toHexString(new java.security.SecureRandom().nextLong()));
            }
            // Android 4.0 and later always answer true here; Robolectric's default is false.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
            media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
            installCamera();
            sign();
            // WebView calls @JavascriptInterface methods on its own "JavaBridge" thread, which has a looper.
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
            bridge = new Handler(bridgeThread.getLooper());
            openMainActivity();
            return this;
        }

        /** Closes every activity and service and the bridge thread. */
        public void close() {
            closeAll();
            for (ServiceController<? extends Service> service : services.values()) {
                service.destroy();
            }
            services.clear();
            bridgeThread.quitSafely();
        }

        void session() {
            say("START " + HELP);
            try {
                open();
                readCommands();
                loop();
            } catch (Throwable t) {
                crash(t);
            }
            bridgeThread.quitSafely();
        }

        // ---- the loop ----

        private void loop() throws Throwable {
            long last = realMillis();
            while (true) {
                String line = commands.poll(TICK_MS, TimeUnit.MILLISECONDS);
                long now = realMillis();
                long elapsed = Math.max(0, now - last);
                last = now;
                // The main looper's clock moves only here, by the real time since the last tick
                // (about TICK_MS, or less when a command arrives), so posted and delayed work runs
                // up to one tick later than it would on a phone.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
                observe();
                if (line != null) {
                    if (!command(line.trim())) {
                        closeAll();
                        return;
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    observe();
                }
            }
        }

        /** Real time: java.time is not redirected to Robolectric's clock as System.nanoTime may be. */
        private static long realMillis() {
            return Instant.now().toEpochMilli();
        }

        private void observe() throws Throwable {
            if (crashed != null) {
                throw crashed;
            }
            startActivities();
            closeFinishedActivities();
            runServices();
            printDialogs();
            printWebViews();
            printToasts();
        }

        /** The app crashed: its uncaught-exception handler runs (as on a phone) and the session ends. */
        private void crash(Throwable t) {
            say("CRASH " + t);
            t.printStackTrace(System.out);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler != null) {
                try {
                    handler.uncaughtException(Thread.currentThread(), t);
                } catch (Throwable e) {
                    say("CRASH handler threw " + e);
                }
            }
            System.setProperty("start.status", "1");
        }

        private void readCommands() {
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        commands.add(line);
                    }
                } catch (IOException e) {
                    say("START standard input: " + e);
                }
                commands.add("quit");
            }, "stdin");
            reader.setDaemon(true);
            reader.start();
        }

        /** Runs one command; false for quit. */
        private boolean command(String line) throws Exception {
            int sp = line.indexOf(' ');
            String verb = sp < 0 ? line : line.substring(0, sp);
            String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
            switch (verb) {
                case "":
                    break;
                case "js":
                    js(rest);
                    break;
                case "tap":
                    tap(rest);
                    break;
                case "back":
                    back();
                    break;
                case "pick":
                    pick(rest);
                    break;
                case "restart":
                    closeAll();
                    openMainActivity();
                    break;
                case "quit":
                    return false;
                default:
                    say("START " + HELP);
            }
            return true;
        }

        // ---- the system's part: permissions, camera, activities, services ----

        private Set<String> declaredPermissions() throws PackageManager.NameNotFoundException {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            Set<String> names = new HashSet<>();
            if (info.requestedPermissions != null) {
                names.addAll(Arrays.asList(info.requestedPermissions));
            }
            return names;
        }

        /** An installed app is signed: its package lists the signing certificate (a fixed stand-in one). */
        private void sign() {
            PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            // The signature is the UTF-8 bytes of a fixed text naming the package, not the X.509
            // certificate that an installed package carries, so it cannot be parsed as a
            // certificate.
            own.signatures = new Signature[]{new Signature(
                    ("stand-in signing certificate of " + app.getPackageName()).getBytes(StandardCharsets.UTF_8))};
        }

        /** A camera app, so that an ACTION_IMAGE_CAPTURE intent resolves as on a phone. */
        private void installCamera() {
            ShadowPackageManager pm = shadowOf(app.getPackageManager());
            ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
            // The camera is only a registered component with a filter: no activity is ever built
            // for it, so startActivities treats an intent it answers as outside the app, and only
            // the pick command answers it.
            pm.addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(camera, capture);
        }

        private void openMainActivity() {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MainActivity.class);
            say("ACTIVITY " + MainActivity.class.getName());
            push(Robolectric.buildActivity(MainActivity.class, launch), launch, -1);
        }

        /** Creates an activity on top: the one below pauses, and stops unless the new one is translucent. */
        private void push(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            Entry below = top();
            if (below != null && below.resumed) {
                below.controller.pause();
                below.resumed = false;
            }
            Entry entry = new Entry(controller, intent, requestCode, below);
            stack.add(entry);
            controller.setup();
            entry.resumed = true;
            if (below != null && !below.stopped && !translucent(entry.activity())) {
                below.controller.stop();
                below.stopped = true;
            }
        }

        private Entry top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }

        private static boolean translucent(Activity activity) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            try {
                return a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
        }

        /** Handles the activities started since the last tick, oldest first. */
        private void startActivities() {
            ShadowApplication shadowApp = shadowOf(app);
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowApp.getNextStartedActivityForResult()) != null) {
                started.add(0, next);
                shadowApp.getNextStartedActivity();
            }
            for (ShadowActivity.IntentForResult s : started) {
                Intent intent = s.intent;
                if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    answerPermissions(intent);
                    continue;
                }
                Class<? extends Activity> cls = appActivity(intent);
                if (cls != null) {
                    say("ACTIVITY " + cls.getName() + describe(intent));
                    push(Robolectric.buildActivity(cls, intent), intent, s.requestCode);
                    continue;
                }
                String what = intent.getAction() != null ? intent.getAction() : String.valueOf(intent.getComponent());
                Entry caller = top();
                if (s.requestCode >= 0 && caller != null) {
                    say("ACTIVITY " + what + " waiting for pick");
                    picks.add(new Pick(intent, caller, cover()));
                } else {
                    say("ACTIVITY " + what + describe(intent) + " (outside the app)");
                }
            }
        }

        /** The app's activity class that answers the intent, or null when none of the app does. */
        private Class<? extends Activity> appActivity(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo != null) {
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                return null;
            }
            try {
                return Class.forName(component.getClassName(), false, Session.class.getClassLoader())
                        .asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                return null;
            }
        }

        private static String describe(Intent intent) {
            StringBuilder sb = new StringBuilder();
            if (intent.getData() != null) {
                sb.append(' ').append(intent.getData());
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : new TreeSet<>(extras.keySet())) {
                    sb.append(' ').append(key).append('=').append(extras.get(key));
                }
            }
            return sb.toString();
        }

        /** An outside activity covers the app: the visible activities pause and stop. */
        private List<Entry> cover() {
            List<Entry> covered = new ArrayList<>();
            for (Entry e : stack) {
                if (e.resumed) {
                    e.controller.pause();
                    e.resumed = false;
                }
                if (!e.stopped) {
                    e.controller.stop();
                    e.stopped = true;
                    covered.add(e);
                }
            }
            return covered;
        }

        /** The system's permission dialog: the user allows what the manifest declares. */
        private void answerPermissions(Intent intent) {
            String[] names = intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
            if (names == null) {
                names = new String[0];
            }
            int[] results = new int[names.length];
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                // There is no user choice here: each name is granted exactly when the manifest
                // declares it, where a phone's dialog would let the user deny a declared
                // permission too.
                boolean allow = declared.contains(names[i]);
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                (allow ? granted : denied).add(names[i]);
                say("PERMISSION " + names[i] + (allow ? " granted" : " denied (not in the manifest)"));
            }
            shadowOf(app).grantPermissions(granted.toArray(new String[0]));
            shadowOf(app).denyPermissions(denied.toArray(new String[0]));
            Activity requester = null;
            for (int i = stack.size() - 1; i >= 0 && requester == null; i--) {
                Activity a = stack.get(i).activity();
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request != null && answeredRequests.add(request)) {
                    requester = a;
                }
            }
            if (requester == null && top() != null) {
                requester = top().activity();
            }
            if (requester == null) {
                return;
            }
            Intent data = new Intent()
                    .putExtra(EXTRA_PERMISSION_NAMES, names)
                    .putExtra(EXTRA_PERMISSION_RESULTS, results);
            shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, data);
        }

        /** Closes the activities that finished: the one below comes back, a caller gets the result. */
        private void closeFinishedActivities() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (!e.activity().isFinishing()) {
                    continue;
                }
                boolean wasTop = i == stack.size() - 1;
                if (e.resumed) {
                    e.controller.pause();
                    e.resumed = false;
                }
                stack.remove(i);
                Entry newTop = top();
                if (wasTop && newTop != null && newTop.stopped) {
                    newTop.controller.restart();
                    newTop.stopped = false;
                }
                if (e.requestCode >= 0 && e.caller != null && stack.contains(e.caller)) {
                    ShadowActivity finished = shadowOf(e.activity());
                    shadowOf(e.caller.activity()).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
                }
                if (wasTop && newTop != null && !newTop.resumed) {
                    newTop.controller.resume();
                    newTop.resumed = true;
                }
                if (!e.stopped) {
                    e.controller.stop();
                    e.stopped = true;
                }
                e.controller.destroy();
                picks.removeIf(p -> p.caller == e);
                if (stack.isEmpty()) {
                    say("ACTIVITY none: the app is in the background (restart opens it again)");
                }
            }
        }

        /** Finishes and destroys every activity, top first (the user closes the app). */
        private void closeAll() {
            for (Dialog d : shownDialogs()) {
                if (d.isShowing()) {
                    onOwnerThread(d.getWindow().getDecorView(), d::dismiss);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                e.activity().finish();
                if (e.resumed) {
                    e.controller.pause();
                }
                if (!e.stopped) {
                    e.controller.stop();
                }
                e.controller.destroy();
            }
            stack.clear();
            picks.clear();
        }

        /** Creates the services started since the last tick and destroys the stopped ones. */
        private void runServices() throws ClassNotFoundException {
            ShadowApplication shadowApp = shadowOf(app);
            boolean changed = false;
            Intent intent;
            List<Intent> started = new ArrayList<>();
            while ((intent = shadowApp.getNextStartedService()) != null) {
                started.add(intent);
            }
            // Robolectric lists each bindService among the started services, but a bind does not start
            // a service (onStartCommand). The app binds right after starting with the same intent: per
            // connection bound since the last tick, drop the last intent that repeats an earlier one.
            List<ServiceConnection> connections = shadowApp.getBoundServiceConnections();
            bound.retainAll(connections);
            for (ServiceConnection connection : connections) {
                if (bound.add(connection)) {
                    // Only an intent that repeats an earlier one is dropped, so a service that is
                    // bound but never started still reaches the loop below and gets
                    // onStartCommand, which the system would not call for a bind alone.
                    for (int i = started.size() - 1; i > 0; i--) {
                        if (repeatsEarlier(started, i)) {
                            started.remove(i);
                            break;
                        }
                    }
                }
            }
            for (Intent each : started) {
                intent = each;
                String name = serviceClass(intent);
                if (name == null) {
                    say("START no service answers " + intent);
                    continue;
                }
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    Class<? extends Service> cls = Class.forName(name, false, Session.class.getClassLoader())
                            .asSubclass(Service.class);
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(name, controller);
                    changed = true;
                    if (verbose) {
                        say("SERVICE " + name + " created");
                    }
                }
                // startId counts across all services here, while the system numbers the starts of
                // each service on its own, so a service's first start need not get 1; the flags
                // are always 0.
                controller.get().onStartCommand(intent, 0, ++startId);
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                String name = serviceClass(intent);
                ServiceController<? extends Service> controller = name == null ? null : services.remove(name);
                if (controller != null) {
                    controller.destroy();
                    changed = true;
                    if (verbose) {
                        say("SERVICE " + name + " destroyed");
                    }
                }
            }
            Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = services.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ServiceController<? extends Service>> running = it.next();
                Service service = running.getValue().get();
                if (shadowOf(service).isStoppedBySelf()) {
                    it.remove();
                    running.getValue().destroy();
                    changed = true;
                }
            }
            if (changed) {
                List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
                for (String name : services.keySet()) {
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app.getPackageName(), name);
                    // Every service this host created is listed as started and as running in the
                    // app's own process, whether it was started or only bound.
                    info.started = true;
                    info.process = app.getPackageName();
                    info.pid = Process.myPid();
                    info.uid = Process.myUid();
                    infos.add(info);
                }
                ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
                shadowOf(am).setServices(infos);
            }
        }

        private static boolean repeatsEarlier(List<Intent> intents, int index) {
            for (int i = 0; i < index; i++) {
                if (intents.get(i).filterEquals(intents.get(index))) {
                    return true;
                }
            }
            return false;
        }

        private String serviceClass(Intent intent) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                return component.getClassName();
            }
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            return info != null && info.serviceInfo != null ? info.serviceInfo.name : null;
        }

        // ---- what the user sees ----

        private static List<Dialog> shownDialogs() {
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    return new ArrayList<>(ShadowDialog.getShownDialogs());
                } catch (ConcurrentModificationException e) {
                    // a dialog is being shown on another thread: read again
                }
            }
            return new ArrayList<>();
        }

        private Dialog topDialog() {
            List<Dialog> shown = shownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing()) {
                    return shown.get(i);
                }
            }
            return null;
        }

        private void printDialogs() {
            List<Dialog> shown = shownDialogs();
            if (dialogsSeen > shown.size()) {
                dialogsSeen = shown.size();
            }
            for (int i = dialogsSeen; i < shown.size(); i++) {
                Dialog dialog = shown.get(i);
                StringBuilder line = new StringBuilder("DIALOG ").append(dialog.getClass().getSimpleName()).append(':');
                View root = dialog.getWindow().getDecorView();
                for (String text : texts(root)) {
                    line.append(" [").append(text).append(']');
                }
                for (WebView webView : webViews(root)) {
                    String url = shadowOf(webView).getLastLoadedUrl();
                    if (url != null) {
                        line.append(" web=").append(url);
                        loadedUrls.put(webView, url);
                    }
                }
                say(String.valueOf(line));
            }
            dialogsSeen = shown.size();
        }

        private void printWebViews() {
            List<View> roots = new ArrayList<>();
            for (Entry e : stack) {
                roots.add(e.activity().getWindow().getDecorView());
            }
            for (Dialog d : shownDialogs()) {
                if (d.isShowing()) {
                    roots.add(d.getWindow().getDecorView());
                }
            }
            for (View root : roots) {
                for (WebView webView : webViews(root)) {
                    String url = shadowOf(webView).getLastLoadedUrl();
                    if (url != null && !url.equals(loadedUrls.get(webView))) {
                        loadedUrls.put(webView, url);
                        say("WEBVIEW " + url);
                    }
                }
            }
        }

        private void printToasts() {
            List<Toast> shown = new ArrayList<>(shadowOf(app).getShownToasts());
            if (toastsSeen > shown.size()) {
                toastsSeen = shown.size();
            }
            for (int i = toastsSeen; i < shown.size(); i++) {
                Toast toast = shown.get(i);
                String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
                if (text == null && toast.getView() != null) {
                    text = String.join(" ", texts(toast.getView()));
                }
                say("TOAST " + text);
            }
            toastsSeen = shown.size();
        }

        /** The visible views of a tree, parents first. An AdapterView's items are not among them. */
        private static List<View> views(View root) {
            List<View> out = new ArrayList<>();
            collect(root, out);
            return out;
        }

        private static void collect(View view, List<View> out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            out.add(view);
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), out);
                }
            }
        }

        /** Every text shown in the tree, an AdapterView's items included. */
        private static List<String> texts(View root) {
            List<String> out = new ArrayList<>();
            for (View v : views(root)) {
                if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    Adapter adapter = list.getAdapter();
                    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                        out.addAll(texts(itemView(list, i)));
                    }
                } else if (v instanceof TextView) {
                    CharSequence text = ((TextView) v).getText();
                    if (text != null && text.length() > 0) {
                        out.add(text.toString());
                    }
                }
            }
            return out;
        }

        private static List<WebView> webViews(View root) {
            List<WebView> out = new ArrayList<>();
            for (View v : views(root)) {
                if (v instanceof WebView) {
                    out.add((WebView) v);
                }
            }
            return out;
        }

        private static View itemView(AdapterView<?> list, int position) {
            int child = position - list.getFirstVisiblePosition();
            if (child >= 0 && child < list.getChildCount()) {
                return list.getChildAt(child);
            }
            return list.getAdapter().getView(position, null, list);
        }

        // ---- the user's part: commands ----

        /** The page calls window.android.METHOD(ARG...): on the JavaBridge thread, as the WebView does. */
        private void js(String rest) {
            int sp = rest.indexOf(' ');
            String name = sp < 0 ? rest : rest.substring(0, sp);
            String argText = sp < 0 ? "" : rest.substring(sp + 1).trim();
            if (name.isEmpty()) {
                say("START js METHOD ARG...");
                return;
            }
            Object target = javascriptInterface();
            if (target == null) {
                say("JS no \"android\" object yet: MainActivity's WebView has not loaded the game");
                return;
            }
            String[] words = argText.isEmpty() ? new String[0] : argText.split("\\s+");
            Method method = null;
            String[] args = null;
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                if (m.getParameterCount() == words.length) {
                    method = m;
                    args = words;
                    break;
                }
                if (m.getParameterCount() == 1 && !argText.isEmpty()) {
                    method = m;
                    args = new String[]{argText};
                }
            }
            if (method == null) {
                say("JS android." + name + " with " + words.length + " argument(s) does not exist");
                return;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], types[i]);
                }
            } catch (IllegalArgumentException e) {
                say("JS android." + name + ": " + e.getMessage());
                return;
            }
            Method call = method;
            bridge.post(() -> {
                try {
                    call.invoke(target, values);
                } catch (InvocationTargetException e) {
                    // Uncaught on the bridge thread: the app's uncaught-exception handler gets it, as on
                    // a phone; the host goes on so that `restart` can reopen the app with its data.
                    say("JS android." + name + " threw " + e.getCause());
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    if (handler != null) {
                        handler.uncaughtException(Thread.currentThread(), e.getCause());
                    } else {
                        e.getCause().printStackTrace(System.out);
                    }
                } catch (IllegalAccessException e) {
                    say("JS android." + name + ": " + e);
                }
            });
        }

        /** A word of the command as the Java type of the parameter (the bridge converts JS values so). */
        private static Object convert(String text, Class<?> type) {
            try {
                if (type == String.class) {
                    return text;
                } else if (type == int.class || type == Integer.class) {
                    return Integer.parseInt(text);
                } else if (type == long.class || type == Long.class) {
                    return Long.parseLong(text);
                } else if (type == boolean.class || type == Boolean.class) {
                    return Boolean.parseBoolean(text);
                } else if (type == double.class || type == Double.class) {
                    return Double.parseDouble(text);
                } else if (type == float.class || type == Float.class) {
                    return Float.parseFloat(text);
                }
            } catch (NumberFormatException e) {
                // reported below
            }
            throw new IllegalArgumentException("cannot pass \"" + text + "\" as " + type.getName());
        }

        /** The object MainActivity registered on its WebView as "android". */
        private Object javascriptInterface() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).activity();
                if (!(activity instanceof MainActivity)) {
                    continue;
                }
                for (WebView webView : webViews(activity.getWindow().getDecorView())) {
                    Object object = shadowOf(webView).getJavascriptInterface("android");
                    if (object != null) {
                        return object;
                    }
                }
            }
            return null;
        }

        /** Clicks the view showing text in the top dialog, else in the top activity. */
        private void tap(String text) {
            Dialog dialog = topDialog();
            View root = dialog != null ? dialog.getWindow().getDecorView()
                    : top() != null ? top().activity().getWindow().getDecorView() : null;
            if (root == null || text.isEmpty()) {
                say(root == null ? "START tap: nothing is open" : "START tap TEXT");
                return;
            }
            if (!tapIn(root, text, false) && !tapIn(root, text, true)) {
                say("START tap: nothing shows \"" + text + "\"");
            }
        }

        private boolean tapIn(View root, String text, boolean ignoreSpaces) {
            for (View v : views(root)) {
                if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    Adapter adapter = list.getAdapter();
                    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                        View item = itemView(list, i);
                        for (String shown : texts(item)) {
                            if (same(shown, text, ignoreSpaces)) {
                                int position = i;
                                long id = adapter.getItemId(i);
                                onOwnerThread(list, () -> list.performItemClick(item, position, id));
                                return true;
                            }
                        }
                    }
                } else if (v instanceof TextView && same(((TextView) v).getText(), text, ignoreSpaces)) {
                    View target = v;
                    while (!target.hasOnClickListeners() && target != root && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    View clicked = target.hasOnClickListeners() ? target : v;
                    onOwnerThread(clicked, clicked::performClick);
                    return true;
                }
            }
            return false;
        }

        private static boolean same(CharSequence shown, String text, boolean ignoreSpaces) {
            if (shown == null) {
                return false;
            }
            return ignoreSpaces ? shown.toString().replaceAll("\\s+", "").equals(text.replaceAll("\\s+", ""))
                    : shown.toString().equals(text);
        }

        /** Runs input on the thread that owns the view's window, as the system delivers it. */
        private void onOwnerThread(View view, Runnable action) {
            Handler owner = view.getHandler();
            if (owner == null || owner.getLooper() == Looper.myLooper()) {
                action.run();
                return;
            }
            owner.post(() -> {
                try {
                    action.run();
                } catch (Throwable t) {
                    // On a phone an uncaught exception on this thread would end the process at
                    // once; here it is kept, and the next observe() rethrows it on the main loop,
                    // where session() reports it through crash().
                    crashed = t;
                }
            });
        }

        private void back() {
            Dialog dialog = topDialog();
            if (dialog != null) {
                onOwnerThread(dialog.getWindow().getDecorView(), dialog::onBackPressed);
                return;
            }
            Entry top = top();
            if (top == null) {
                say("START back: nothing is open");
                return;
            }
            top.activity().onBackPressed();
        }

        /** Answers the newest waiting camera or gallery: with the files, or cancelled when there are none. */
        private void pick(String rest) throws IOException {
            if (picks.isEmpty()) {
                say("START pick: no camera or gallery is open");
                return;
            }
            List<File> files = new ArrayList<>();
            for (String word : rest.isEmpty() ? new String[0] : rest.split("\\s+")) {
                File file = new File(word).getAbsoluteFile();
                if (!file.isFile()) {
                    say("START pick: no file " + file);
                    return;
                }
                files.add(file);
            }
            Pick p = picks.remove(picks.size() - 1);
            String action = p.intent.getAction();
            int resultCode = files.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
            Intent data = null;
            if (!files.isEmpty()) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
                    data = capture(p.intent, files.get(0));
                } else {
                    data = chosen(files);
                }
            }
            for (Entry e : p.covered) {
                if (stack.contains(e) && e.stopped) {
                    e.controller.restart();
                    e.stopped = false;
                }
            }
            if (stack.contains(p.caller)) {
                shadowOf(p.caller.activity()).receiveResult(p.intent, resultCode, data);
            }
            Entry top = top();
            if (top != null && !top.resumed) {
                top.controller.resume();
                top.resumed = true;
            }
        }

        /** The camera app writes the photo where EXTRA_OUTPUT says and answers with no data. */
        private Intent capture(Intent intent, File photo) throws IOException {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                // Without EXTRA_OUTPUT, a camera app answers with a small Bitmap in the "data"
                // extra. Here the photo is instead listed in MediaProvider, and its content URI
                // comes back as the intent's data.
                return new Intent().setData(media.add(photo));
            }
            File target = media.fileFor(output);
            if (target == null && "file".equals(output.getScheme())) {
                target = new File(output.getPath());
            }
            if (target != null) {
                File dir = target.getParentFile();
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                Files.copy(photo.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    if (out == null) {
                        throw new FileNotFoundException(output.toString());
                    }
                    Files.copy(photo.toPath(), out);
                }
            }
            return null;
        }

        /** The gallery answers with MediaStore addresses of the chosen files. */
        private Intent chosen(List<File> files) {
            List<Uri> uris = new ArrayList<>();
            for (File file : files) {
                uris.add(media.add(file));
            }
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            Intent data = new Intent().setData(uris.get(0));
            data.setClipData(clip);
            data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return data;
        }
    }

    /**
     * Stands in for the system's MediaStore provider (authority "media"): rows that point at files,
     * added by the gallery (pick) or inserted by the app (a camera's output), with the _data column
     * that PictureSelector reads to find a file's real path.
     */
    public static final class MediaProvider extends ContentProvider {
        private static final String[] COLUMNS = {"_id", "_data", "_display_name", "mime_type", "_size",
                "date_added", "date_modified", "datetaken", "bucket_id", "bucket_display_name", "relative_path",
                "width", "height", "orientation", "duration"};
        private final Map<Long, File> files = new LinkedHashMap<>();
        private final Map<Long, String> mimeTypes = new HashMap<>();
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        /** Lists an existing file, as the gallery shows it. */
        synchronized Uri add(File file) {
            long id = nextId++;
            String mime = mimeType(file.getName(), null);
            files.put(id, file);
            mimeTypes.put(id, mime);
            Uri base = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return ContentUris.withAppendedId(base, id);
        }

        /** The file behind one of this provider's addresses, else null. */
        synchronized File fileFor(Uri uri) {
            Long id = idOf(uri);
            return id == null || !MediaStore.AUTHORITY.equals(uri.getAuthority()) ? null : files.get(id);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                         String sortOrder) {
            // A null projection returns all of COLUMNS. Rows come newest id first whatever
            // sortOrder says, where the real provider sorts by SQL.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            Long id = idOf(uri);
            String arg = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
            List<Long> ids = new ArrayList<>(files.keySet());
            Collections.reverse(ids);
            for (Long row : ids) {
                File file = files.get(row);
                if (id != null && !id.equals(row)) {
                    continue;
                }
                // The selection is not run as SQL. Only the first argument counts: when the
                // selection mentions _data, it must occur in the path once every % is removed;
                // when it mentions only _id, it must equal the row id. Any other selection, or one
                // with no arguments, keeps every row.
                if (selection != null && arg != null) {
                    if (selection.contains("_data")) {
                        if (!file.getAbsolutePath().contains(arg.replace("%", ""))) {
                            continue;
                        }
                    } else if (selection.contains("_id") && !arg.equals(String.valueOf(row))) {
                        continue;
                    }
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = value(row, file, columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private Object value(long id, File file, String column) {
            File dir = file.getAbsoluteFile().getParentFile();
            switch (column) {
                case "_id":
                    return id;
                case "_data":
                    return file.getAbsolutePath();
                case "_display_name":
                    return file.getName();
                case "mime_type":
                    return mimeTypes.get(id);
                case "_size":
                    return file.length();
                case "date_added":
                case "date_modified":
                    // Both dates come from the file's modification time, in seconds, where the
                    // real provider records when the row was added.
                    return file.lastModified() / 1000;
                case "datetaken":
                    return file.lastModified();
                case "bucket_id":
                    return dir == null ? 0L : (long) dir.getPath().hashCode();
                case "bucket_display_name":
                    return dir == null ? "" : dir.getName();
                case "relative_path":
                    return dir == null ? "" : dir.getName() + "/";
                case "width":
                case "height":
                case "orientation":
                case "duration":
                    // Dimensions, orientation and duration are always 0 here, where the system's
                    // provider reads them from the media itself.
                    return 0;
                default:
                    return null;
            }
        }

        @Override
        public synchronized String getType(Uri uri) {
            Long id = idOf(uri);
            return id != null && mimeTypes.containsKey(id) ? mimeTypes.get(id) : "vnd.android.cursor.dir/image";
        }

        /** A new row (the camera's output): its file lies under external storage, in relative_path. */
        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Unlike the real provider, insert writes no file: the row only points at a path, and
            // openFile creates the file and its folders when it is opened for writing.
            long id = nextId++;
            String name = values != null ? values.getAsString("_display_name") : null;
            if (name == null || name.isEmpty()) {
                name = "IMG_" + id + ".jpg";
            }
            String relative = values != null ? values.getAsString("relative_path") : null;
            if (relative == null || relative.isEmpty()) {
                // Values other than _display_name, relative_path and mime_type are ignored. For
                // example, with no values at all, row 7 points at DCIM/Camera/IMG_7.jpg under
                // external storage, typed image/jpeg.
                relative = Environment.DIRECTORY_DCIM + "/Camera";
            }
            String mime = mimeType(name, values != null ? values.getAsString("mime_type") : null);
            files.put(id, new File(new File(Environment.getExternalStorageDirectory(), relative), name));
            mimeTypes.put(id, mime);
            return ContentUris.withAppendedId(uri, id);
        }

        /** Forgets the row; the file stays (it may be one of the user's own). */
        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            Long id = idOf(uri);
            // The system's provider deletes the file along with its row; here only the row and its
            // MIME type are removed.
            if (id != null && files.remove(id) != null) {
                mimeTypes.remove(id);
                return 1;
            }
            return 0;
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            Long id = idOf(uri);
            // Values are ignored and the row stays as it was, yet 1 is returned for an existing
            // id, where the real provider writes the given columns.
            return id != null && files.containsKey(id) ? 1 : 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = fileFor(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            File dir = file.getParentFile();
            if (mode.contains("w") && dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new FileNotFoundException("cannot create " + dir);
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        private static Long idOf(Uri uri) {
            String last = uri.getLastPathSegment();
            // Only a last segment of 1 to 18 digits counts as an id, so parseLong cannot overflow.
            // Any other address gives null, which query treats as no id filter, so every row
            // matches.
            if (last == null || !last.matches("\\d{1,18}")) {
                return null;
            }
            return Long.parseLong(last);
        }

        private static String mimeType(String name, String given) {
            if (given != null && !given.isEmpty()) {
                return given;
            }
            String guess = URLConnection.guessContentTypeFromName(name);
            // A name whose guessed type is neither an image nor a video, or that gives no guess at
            // all, is listed as image/jpeg.
            return guess != null && (guess.startsWith("image/") || guess.startsWith("video/")) ? guess : "image/jpeg";
        }
    }
}
