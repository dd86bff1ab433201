package unnamed;

/**
 * Hashes a key into a fixed-length hex text (MD5), as the request hash the app keeps.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static String hash(String key) {
        return HashUtils.md5(key);
    }
}
