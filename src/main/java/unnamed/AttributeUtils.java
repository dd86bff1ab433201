package unnamed;

/**
 * Reads a component attribute value as a given type, with a fallback when it is absent or does
 * not convert.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * "true" and "false" (any case) convert; any other value gives the fallback.
     */
    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text)) {
            return Boolean.FALSE;
        }
        return defaultValue;
    }
}
