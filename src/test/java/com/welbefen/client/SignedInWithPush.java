package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import localserver.PushBroker;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Signed in as SignedIn is, with the push server of the settings pointed before the login at a broker of the stand-in server. */
public abstract class SignedInWithPush extends SignedIn {
    protected PushBroker broker;

    @Override
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = startApp();
        broker = PushBroker.start(server);
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(app, broker.url());
        assertEquals("signed in", logIn(app, "10002", "Passw0rd!1002"));
    }

    @After
    public void stopBroker() {
        broker.stop();
    }

    /** Runs the main looper until the app has subscribed to its push channel (about a second after its first sync; 60 s at most). */
    protected void waitForPush() throws InterruptedException {
        for (long end = System.nanoTime() + 60_000_000_000L;
                System.nanoTime() < end && MXPreferenceEngine.getInstance(app).getMqttConnectStatus() != Constant.ItemType.SUBSCRIBED; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(MXPreferenceEngine.getInstance(app).getMqttConnectStatus() == Constant.ItemType.SUBSCRIBED);
    }
}
