/*
 * Lets other objects follow this activity's create, start, stop and destroy events by registering
 * a listener. Each lifecycle override first calls the framework method, then notifies every
 * registered listener in registration order, passing the activity itself.
 */
package com.welbefen.kit.internal.common.view.crop;

import android.os.Bundle;

import com.welbefen.kit.internal.BaseActivity;

import java.util.ArrayList;

abstract class CropLifecycleActivity extends BaseActivity {

    /**
     * Registration order is dispatch order. The list keeps strong references until
     * removeLifecycleListener is called. Adding or removing a listener from inside a callback
     * would make the for-each loops below throw ConcurrentModificationException.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are found with equals, so a listener added twice is still notified only once
        // per event.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty implementations, so a listener can extend this and override only the events it needs.
     */
    public static class LifecycleAdapter implements LifecycleListener{

        @Override
        public void onHostCreate(CropLifecycleActivity host) {

        }

        @Override
        public void onHostStart(CropLifecycleActivity host) {

        }

        @Override
        public void onHostStop(CropLifecycleActivity host) {

        }

        @Override
        public void onHostDestroy(CropLifecycleActivity host) {

        }
    }

    public interface LifecycleListener {
        void onHostCreate(CropLifecycleActivity host);
        void onHostStart(CropLifecycleActivity host);
        void onHostStop(CropLifecycleActivity host);
        void onHostDestroy(CropLifecycleActivity host);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only listeners already in the list when this loop runs receive onHostCreate.
        for (LifecycleListener listener : listeners) {
            listener.onHostCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        for (LifecycleListener listener : listeners) {
            listener.onHostDestroy(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onHostStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onHostStop(this);
        }
    }
}
