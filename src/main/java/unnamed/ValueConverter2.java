/*
 * Converter contract: reports whether it supports a type and converts one value.
 */
package unnamed;

public interface ValueConverter2 {

  boolean supportsType(Class<?> type);

  Object convert(Object value);
}
