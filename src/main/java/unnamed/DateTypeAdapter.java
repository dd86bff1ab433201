/*
 * Converts a Date to its epoch milliseconds as a Long and back; supportsType accepts Date and any
 * subclass of it.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Date;

public final class DateTypeAdapter implements TypeConverter, ValueConverter2 {
    @Override
    public final Object convert(Object src) {
        return Long.valueOf(((Date) src).getTime());
    }

    @Override
    public final boolean supportsType(Class<?> cls) {
        return Date.class.isAssignableFrom(cls);
    }

    @Override
    public final Object deserialize(Object src, Type typeOfTarget) {
        return new Date(((Long) src).longValue());
    }
}
