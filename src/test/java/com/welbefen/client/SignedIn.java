package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKit.MXKitLoginListener;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.plugin.PluginUpgrader;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/**
 * The app after its start, consent given, pointed at the stand-in server and signed in as user 10002
 * through MXKit's own password login: the state each job begins from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedIn {
    protected LocalServer server;
    protected Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApp();
        assertEquals("signed in", logIn(app, "10002", "Passw0rd!1002"));
    }

    /** The app started with consent given and its services running, pointed at a new stand-in server, its launcher run. */
    public static LocalServer startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The meeting kit's SoLoader reads the native library folder, which Robolectric leaves unset.
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getPath();
        LocalServer server = LocalServer.start(0);
        // On a device the manifest's WorkManagerInitializer provider does this at process start, once.
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        MXKit.savePrivacyState(app);
        AppApplication.getInstance().initAppServices();
        MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(app, server.url());
        // The launcher prepares the kit's resources (databases, cached persons, bundled apps); the
        // login screen it then opens is passed by (logIn signs in through MXKit), and the launcher,
        // which finished, is destroyed as the system does.
        ActivityController<LoadingActivity> launcher = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().stop().destroy();
        // The launcher's copy of the bundled apps (the Meetings app, mxcall) lists their assets
        // folder, which Robolectric answers with the files' paths below it, not the apps' folders
        // as a device does, so the copy stops; the test copies the bundled app as a device's start does.
        PluginUpgrader.copyWebAppResource(app, "appstore/plugin/apps/mxcall");
        return server;
    }

    /** Logs in through MXKit's own password login: "signed in", "failed: ..." or "asked for a code". */
    public static String logIn(Context context, String loginName, String password) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        MXKit.getInstance().loginMXKit(context, loginName, password, new MXKitLoginListener() {
            @Override
            public void onSuccess() {
                result.set("signed in");
            }

            @Override
            public void onFail(MXError error) {
                result.set("failed: " + (error == null ? null : error.getMessage()));
            }

            @Override
            public void onSMSVerify() {
                result.set("asked for a code");
            }
        });
        return waitFor(result::get);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the value is there (60 s at most: a loaded machine is slow). */
    public static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
