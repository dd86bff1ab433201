package unnamed;

/**
 * Argument checks for the SOCKS classes.
 */
public class ArgumentChecks {

    /**
     * Returns value, or throws NullPointerException with message when it is null.
     */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
