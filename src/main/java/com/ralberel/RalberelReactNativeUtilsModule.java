/*
 * Exposes one method to React Native JavaScript that switches a proximity screen-off wake lock on
 * or off. The lock lives in one field across calls, so an enable call replaces any earlier lock
 * and a disable call releases it. Both paths resolve the promise with null.
 */
package com.ralberel;

import android.content.Context;
import android.os.PowerManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RalberelReactNativeUtilsModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private PowerManager.WakeLock mProximityLock;

    public RalberelReactNativeUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RalberelReactNativeUtils";
    }

    @ReactMethod
    public void setProximitySensor(boolean enabled, Promise promise) {
        if (enabled) {
            // Releasing the previous lock before creating a new one stops repeated enable calls
            // from leaving an older lock held.
            if (mProximityLock != null) {
                mProximityLock.release();
            }
            PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
            mProximityLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Ralberel:Proximity");
            // The lock is acquired with no timeout, so it stays held until a later disable call
            // releases it.
            mProximityLock.acquire();
            promise.resolve(null);
        } else {
            if (mProximityLock != null) {
                mProximityLock.release();
            }
            mProximityLock = null;
            promise.resolve(null);
        }
    }
}
