package unnamed;

import com.welbefen.kit.internal.Constant;

/**
 * The string cipher of the device-id and event stores (SecureStorage, EventTracker): CryptoUtil's
 * AES/CBC with the given key, its IV made from the same key, the result in Base64.
 */
public final class CryptoUtils2 {

    private CryptoUtils2() {
    }

    /** The store's key: the app's built-in key. */
    public static String getKey() {
        return Constant.ENCRYPTION_KEY_SEED;
    }

    public static String encrypt(String key, String data) {
        return CryptoUtil.encrypt(key, key, data);
    }

    public static String decrypt(String key, String data) {
        return CryptoUtil.decrypt(key, key, data);
    }
}
