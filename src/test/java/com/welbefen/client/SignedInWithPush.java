package com.welbefen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.Constant;

import localserver.PushBroker;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import unnamed.MqttPushClient;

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

    /**
     * Runs the main looper until the app's push client has been connected for 5 s on end (3 min at
     * most: a connection lost is tried again by the app after 2 min). The login's own start, a
     * second after its first sync, may replace a first connection, and the client it replaced may
     * then store a lost connection over the new one's state, so the stored status is not what is read.
     * A first connect that failed (a loaded machine's timeout) is not tried again by the app until it comes
     * to the front, which sends the push launch alarm: after a minute down, the alarm is sent as it does.
     */
    public static void waitForPush() throws InterruptedException {
        long end = System.nanoTime() + 180_000_000_000L;
        long down = System.nanoTime();
        for (long since = System.nanoTime(); System.nanoTime() - since < 5_000_000_000L; Thread.sleep(25)) {
            assertTrue("push not connected", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            if (!MqttPushClient.getInstance().isConnected()) {
                since = System.nanoTime();
                if (since - down > 60_000_000_000L) {
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.PUSH_SERVICE_LAUNCH_ALARM_ACTION));
                    down = since;
                }
            } else {
                down = System.nanoTime();
            }
        }
    }
}
