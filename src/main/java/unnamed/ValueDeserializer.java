/*
 * Reduces the target type to its raw class and scans the converters in array order; the first that
 * supports the class reads the JSON. A null input or unsupported class gives null.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads a JSON value into the given type with the first converter that supports the type.
 */
public final class ValueDeserializer {
    private static final TypeConverter[] CONVERTERS = {
            new IdentityConverter(), new DateTypeAdapter(), new ReflectiveTypeAdapter()
    };

    private ValueDeserializer() {
    }

    public static Object deserialize(Object json, Type type) {
        if (json == null) {
            return null;
        }
        // For example, List<String> is matched by List, while the full type still reaches the
        // converter.
        Class<?> rawType = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        for (TypeConverter converter : CONVERTERS) {
            if (converter.supportsType(rawType)) {
                return converter.deserialize(json, type);
            }
        }
        return null;
    }
}
