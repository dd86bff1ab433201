/*
 * Static guards that return the checked reference unchanged or throw at once. Null references
 * raise NullPointerException, and false conditions raise IllegalArgumentException, each with or
 * without a message.
 */
package unnamed;

public final class Preconditions2 {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    static void checkArgumentWithMessage(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Stops at the first null element, so later elements are not checked. A null array itself
     * makes the for-each throw NullPointerException.
     */
    public static void requireAllNonNull(Object... objects) {
        for (Object o : objects) {
            checkNotNull(o);
        }
    }
}
