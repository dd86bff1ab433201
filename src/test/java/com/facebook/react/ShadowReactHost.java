package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test shadows of the React Native host where the meeting screen calls it: React Native runs its
 * JavaScript in native code (JSC or Hermes, through JNI), which the JVM can't load. The instance
 * manager is made without its native engine and starts no JavaScript; the root view keeps the app
 * name and the initial props it is started with, which is what the meeting UI would render from.
 * Back goes to the screen's default handling, as React Native does when no JavaScript handles it.
 */
public final class ShadowReactHost {
    private ShadowReactHost() {
    }

    @Implements(ReactInstanceManagerBuilder.class)
    public static class Builder {
        @Implementation
        protected ReactInstanceManager build() throws Exception {
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            Object manager = u.getClass().getMethod("allocateInstance", Class.class).invoke(u, ReactInstanceManager.class);
            // what the constructor would do first under Robolectric: attach this shadow
            java.lang.reflect.Method attach = ReactInstanceManager.class.getDeclaredMethod("$$robo$init");
            attach.setAccessible(true);
            attach.invoke(manager);
            return (ReactInstanceManager) manager;
        }
    }

    @Implements(ReactInstanceManager.class)
    public static class InstanceManager {
        private DefaultHardwareBackBtnHandler backHandler;

        @Implementation
        protected void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
            backHandler = handler;
        }

        @Implementation
        protected void onHostPause(Activity activity) {
        }

        @Implementation
        protected void onHostDestroy(Activity activity) {
            backHandler = null;
        }

        /** Without its native engine the manager holds no JavaScript runtime to tear down. */
        @Implementation
        protected void destroy() {
        }

        @Implementation
        protected ReactContext getCurrentReactContext() {
            return null;
        }

        @Implementation
        protected void onBackPressed() {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    @Implements(ReactRootView.class)
    public static class RootView extends org.robolectric.shadows.ShadowViewGroup {
        /** The app name and initial props the view was started with. */
        public String appName;
        public Bundle props;

        @Implementation
        protected void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
            appName = moduleName;
            props = initialProperties;
        }

        @Implementation
        protected void unmountReactApplication() {
        }

        /** Takes the room it is given, as the view does before any React content is laid out. */
        @Implementation
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(widthMeasureSpec)),
                    ClassParameter.from(int.class, View.MeasureSpec.getSize(heightMeasureSpec)));
        }
    }
}
