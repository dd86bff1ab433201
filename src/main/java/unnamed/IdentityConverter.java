/*
 * Converter that hands every value back unchanged, in both directions, and leaves the choice of
 * supported types to TypeSupport.isSupported.
 */
package unnamed;

import java.lang.reflect.Type;

public final class IdentityConverter implements TypeConverter, ValueConverter {
    @Override
    public final Object convert(Object value) {
        return value;
    }

    @Override
    public final Object deserialize(Object value, Type targetType) {
        return value;
    }

    @Override
    public final boolean supportsType(Class<?> rawType) {
        return TypeSupport.isSupported(rawType);
    }
}
