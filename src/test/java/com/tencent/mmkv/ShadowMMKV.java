/*
 * Replaces MMKV's native calls in Robolectric tests. initialize only returns a path, defaultMMKV
 * builds a plain instance, and the shadowed put, get and remove work on one static map.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test shadow: MMKV's native library can't load on the JVM, so its store is a map here. */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * Static, so every MMKV instance shares it. Nothing here clears it, so entries stay until they
     * are removed.
     */
    private static final Map<String, String> STORE = new HashMap<>();

    @Implementation
    public static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    @Implementation
    public static MMKV defaultMMKV() {
        return ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 1L));
    }

    @Implementation
    public boolean encode(String key, String value) {
        STORE.put(key, value);
        return true;
    }

    @Implementation
    public String decodeString(String key) {
        // A missing key gives null.
        return STORE.get(key);
    }

    @Implementation
    public void removeValueForKey(String key) {
        STORE.remove(key);
    }
}
