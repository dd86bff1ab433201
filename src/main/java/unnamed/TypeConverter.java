package unnamed;

import java.lang.reflect.Type;

/**
 * Converts values to a target type. supportsType reports which classes deserialize can target.
 */
public interface TypeConverter {
    /**
     * Converts <code>fromObject</code> to <code>toType</code>
     *
     * @param fromObject Object to be converted
     * @param toType Object type to convert to
     * @return Converted object
     */
    Object deserialize(Object fromObject, Type toType);

    /**
     * Retrieves whether we can handle the given <code>type</code>
     *
     * @param type Object to check if this converter supports its conversion
     * @return <code>true</code> if this converter supports the given <code>type</code>
     */
    boolean supportsType(Class<?> type);
}
