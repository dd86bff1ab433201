package unnamed;

/**
 * The simple types that pass through JSON conversion unchanged: primitives, their wrappers and
 * strings.
 */
public final class TypeSupport {

    private TypeSupport() {
    }

    public static boolean isSupported(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class
                || type == Character.class || Number.class.isAssignableFrom(type);
    }
}
