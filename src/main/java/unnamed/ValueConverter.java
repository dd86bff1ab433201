package unnamed;

/**
 * Turns a value into its name/value (JSON) form, for the types it supports.
 */
public interface ValueConverter {
    boolean supportsType(Class<?> type);

    Object convert(Object value);
}
