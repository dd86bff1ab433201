package unnamed;

/**
 * The EMAIL_DISTRIBUTE_SIGN header value of the exchange register and logout requests: the MD5 of
 * the identity name, as 32 lower-case hex digits.
 */
public final class DistributeSignature {

    private DistributeSignature() {
    }

    /**
     * A null name is signed as the empty text, so the header always holds a value.
     */
    public static String sign(String distributeId) {
        return HashUtils.md5(distributeId == null ? "" : distributeId);
    }
}
