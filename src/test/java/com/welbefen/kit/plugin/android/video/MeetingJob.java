package com.welbefen.kit.plugin.android.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ShadowReactHost;
import com.norbetix.sdk.react.ReactActivity;
import com.welbefen.client.SignedIn;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The signed-in app (which holds the meeting app, mxcall, copied from its bundled package), with
 * camera, microphone and phone allowed; the meeting screen's React host is the test
 * shadow ShadowReactHost.
 */
@Config(shadows = {ShadowReactHost.Builder.class, ShadowReactHost.InstanceManager.class, ShadowReactHost.RootView.class},
        instrumentedPackages = "com.facebook.react")
public abstract class MeetingJob extends SignedIn {
    @Before
    public void allowCameraMicrophoneAndPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** Waits for the meeting screen to be started and opens it. */
    protected ActivityController<ReactActivity> meetingScreen() throws InterruptedException {
        Intent started = waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next == null || ReactActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        return Robolectric.buildActivity(ReactActivity.class, started).setup();
    }

    /** What the meeting screen's React app was started with. */
    protected static Bundle props(ReactActivity screen) {
        ShadowReactHost.RootView root = Shadow.extract(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        return root.props;
    }
}
