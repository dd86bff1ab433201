package com.welbefen.kit.api.internal;

import com.welbefen.kit.api.callback.MXApiCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds API callbacks under a key while the screen that answers them runs; the key travels in the
 * Intent and the callback is taken out once.
 */
public class MXCallbackHost {

    private static final MXCallbackHost INSTANCE = new MXCallbackHost();

    private final Map<String, MXApiCallback> callbacks = new ConcurrentHashMap<>();

    public static MXCallbackHost getInstance() {
        return INSTANCE;
    }

    /** The key of the parked callback, or null for a null callback. */
    public String putCallback(MXApiCallback callback) {
        if (callback == null) {
            return null;
        }
        String key = UUID.randomUUID().toString();
        callbacks.put(key, callback);
        return key;
    }

    /** Takes the callback out; null when the key is unknown or already used. */
    public MXApiCallback popCallback(String key) {
        if (key == null) {
            return null;
        }
        return callbacks.remove(key);
    }
}
