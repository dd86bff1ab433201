/*
 * Tries the identity converter first, then the date and reflective converters in order, keyed on
 * the value's runtime class. A null value or an unmatched class gives null.
 */
package unnamed;

/**
 * Writes a value in JSON form with the first converter that supports its class.
 */
public final class ValueSerializer {
    private static final IdentityConverter IDENTITY = new IdentityConverter();
    /**
     * Array order sets precedence when more than one converter supports a class.
     */
    private static final ValueConverter2[] CONVERTERS = {new DateTypeAdapter(), new ReflectiveTypeAdapter()};

    private ValueSerializer() {
    }

    public static Object serialize(Object value) {
        if (value == null) {
            return null;
        }
        if (IDENTITY.supportsType(value.getClass())) {
            return IDENTITY.convert(value);
        }
        for (ValueConverter2 converter : CONVERTERS) {
            if (converter.supportsType(value.getClass())) {
                return converter.convert(value);
            }
        }
        return null;
    }
}
