package com.welbefen.kit.utils;

import android.os.Parcelable;

import com.tencent.mmkv.MMKV;

import java.util.Collections;
import java.util.Set;

/**
 * Static wrapper over the default MMKV instance. mv is assigned only in the private constructor,
 * so getInstance() must run once before any static method is used, or every call fails with a
 * NullPointerException.
 */
public class MmkvUtils {

    private static volatile MmkvUtils mInstance;
    private static MMKV mv;

    private MmkvUtils() {
        mv = MMKV.defaultMMKV();
    }

    public static MmkvUtils getInstance() {
        if (mInstance == null) {
            synchronized (MmkvUtils.class) {
                if (mInstance == null) {
                    mInstance = new MmkvUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Dispatches on the runtime type to the matching MMKV overload. Any other type is stored as
     * its toString() text and must be read back with decodeString. A null object matches no branch
     * and throws on toString().
     */
    public static void encode(String key, Object object) {

        if (object instanceof String) {
            MmkvUtils.mv.encode(key, (String) object);
        } else if (object instanceof Integer) {
            MmkvUtils.mv.encode(key, (Integer) object);
        } else if (object instanceof Boolean) {
            MmkvUtils.mv.encode(key, (Boolean) object);
        } else if (object instanceof Float) {
            MmkvUtils.mv.encode(key, (Float) object);
        } else if (object instanceof Long) {
            MmkvUtils.mv.encode(key, (Long) object);
        } else if (object instanceof Double) {
            MmkvUtils.mv.encode(key, (Double) object);
        } else if (object instanceof byte[]) {
            MmkvUtils.mv.encode(key, (byte[]) object);
        } else {
            MmkvUtils.mv.encode(key, object.toString());
        }
    }

    public static void encodeSet(String key, Set<String> value) {
        mv.encode(key, value);
    }

    /**
     * @param mKey           Key of the preference item
     * @param defaultObject  The default value if the preference item does not exist in the MMKV
     * @return The value of the preference item if it exists in the MMKV, otherwise defaultObject
     */
    public static String decodeString(String mKey, String defaultObject) {
        return mv.decodeString(mKey, defaultObject);
    }

    /**
     * @param mKey          Key of the preference item
     * @param defaultObject The default value if the preference item does not exist in the MMKV
     * @return The value of the preference item if it exists in the MMKV, otherwise defaultObject
     */
    public static Integer decodeInt(String mKey, int defaultObject) {
        return mv.decodeInt(mKey, defaultObject);
    }

    /**
     * @param mKey          Key of the preference item
     * @param defaultObject The default value if the preference item does not exist in the MMKV
     * @return The value of the preference item if it exists in the MMKV, otherwise defaultObject
     */
    public static Boolean decodeBoolean(String mKey, Boolean defaultObject) {
        // The Boolean default is unboxed for MMKV's boolean parameter, so a null default throws a
        // NullPointerException.
        return mv.decodeBool(mKey, defaultObject);
    }

    /**
     * @param mKey          Key of the preference item
     * @return The value of the preference item if it exists in the MMKV, otherwise 0
     */
    public static Float decodeFloat(String mKey) {
        return mv.decodeFloat(mKey, 0.0F);
    }

    /**
     * @param mKey          Key of the preference item
     * @param defaultObject The default value if the preference item does not exist in the MMKV
     * @return The value of the preference item if it exists in the MMKV, otherwise defaultObject
     */
    public static Long decodeLong(String mKey, Long defaultObject) {
        // The Long default is unboxed in the same way, so it must not be null.
        return mv.decodeLong(mKey, defaultObject);
    }

    /**
     * @param mKey          Key of the preference item
     * @return The value of the preference item if it exists in the MMKV, otherwise 0
     */
    public static Double decodeDouble(String mKey) {
        return mv.decodeDouble(mKey, 0.0);
    }

    public static byte[] decodeBytes(String mKey) {
        return mv.decodeBytes(mKey);
    }

    public static Parcelable decodeParcelable(String mKey) {
        return mv.decodeParcelable(mKey, null);
    }

    public static void encodeParcelable(String mKey, Parcelable value) {
        mv.encode(mKey, value);
    }

    public static Set<String> decodeStringSet(String mKey) {
        // A missing key yields an empty, immutable set rather than null.
        return mv.decodeStringSet(mKey, Collections.<String>emptySet());
    }

    public static void removeKey(String mKey) {
        mv.removeValueForKey(mKey);
    }

    public static void clearAll(){
        mv.clearAll();
    }

    public static boolean isAppFirstOpen() {
        // Stays true until saveAppFirstOpen writes false under the same key. removeKey or clearAll
        // makes it true again.
        return decodeBoolean("MX_APP_FIRST_OPEN", Boolean.TRUE);
    }

    public static void saveAppFirstOpen() {
        encode("MX_APP_FIRST_OPEN", Boolean.FALSE);
    }

}
