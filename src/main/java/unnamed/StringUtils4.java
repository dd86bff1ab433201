package unnamed;

/**
 * Null-safe string checks of the mail screens.
 */
public final class StringUtils4 {

    private StringUtils4() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isEmpty(String string) {
        return isNullOrEmpty(string);
    }

    /**
     * Whether haystack holds needle; false when either is null.
     */
    public static boolean contains(String haystack, String needle) {
        return haystack != null && needle != null && haystack.contains(needle);
    }
}
