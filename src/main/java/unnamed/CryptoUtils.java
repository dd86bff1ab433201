/*
 * Encrypts and decrypts byte arrays through a library helper using a fixed static key and IV.
 * Encrypt wraps any Throwable, but decrypt wraps only Exception, so errors from decrypt propagate
 * unwrapped.
 */
package unnamed;

/**
 * 加密工具类
 */
public final class CryptoUtils {
    private static byte[] key;

    private static byte[] iv;

    private static int version;


    static {
        key = "REPLACE_WITH_KEY".getBytes();
        iv = "0102030405060708".getBytes();
        version = 6;
    }

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] plain) {
        try {
            return com.amap.api.col.n3.z0.h(key, plain, iv);
        } catch (Throwable e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] encrypted) {
        try {
            return com.amap.api.col.n3.z0.e(key, encrypted, iv);
        } catch (Exception e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

}
