/*
 * Sets parsed values on a property through a field or setter. For enum-typed properties, it
 * precomputes a sorted table of name hashes so findEnumByHash can map a hash back to a constant by
 * binary search. Read-only Map or Collection properties are merged into, not replaced.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public abstract class PropertyAccessor {
	public final PropertyInfo info;
	public final Class<?> type;
	protected Enum[] enumValues;
	protected long[] enumHashes;

	public PropertyAccessor(Class<?> clz, PropertyInfo info) {
		this.type = clz;
		this.info = info;

		if (info == null)
			return;
		
		Class<?> propertyType = info.rawType;
		if (propertyType.isEnum()) {
			Enum[] values = (Enum[]) propertyType.getEnumConstants();
			
			long[] hashes = new long[values.length];
			enumHashes = new long[values.length];
			
			for (int i = 0; i < values.length; i++) {
				Enum e = values[i];
				String name = e.name();
				
				// Each char is XORed in, then the hash is multiplied by a fixed constant with
				// 64-bit wraparound; lookups must hash names the same way.
				long hash = 0xcbf29ce484222325L;
		        for (int j = 0; j < name.length(); ++j) {
		            hash ^= name.charAt(j);
		            hash *= 0x100000001b3L;
		        }
		        hashes[i] = hash;
		        enumHashes[i] = hash;
			}
			
			// Sorting breaks the pairing with the constants, so the loop below refills enumValues
			// in sorted order. For example, if B hashes lower than A, the tables become [h(B),
			// h(A)] and [B, A].
			Arrays.sort(enumHashes);
			enumValues = new Enum[values.length];
			for (int i = 0; i < enumHashes.length; i++) {
				for (int j = 0; j < hashes.length; j++) {
					if (enumHashes[i] == hashes[j]) {
						enumValues[i] = values[j];
						break;
					}
				}
			}
		}
	}

	public final Enum findEnumByHash(long hash) {
		if (enumValues == null) {
			return null;
		}

		int index = Arrays.binarySearch(enumHashes, hash);
		if (index < 0) {
			return null;
		}
		
		return enumValues[index];
	}

	public abstract void parseInto( ConverterConfig cfg, Object root, Type type, Map<String, Object> values);
	
	public void setProperty(Object obj, Object value) {
		PropertyInfo info = this.info;
		
		// A null cannot be stored in a primitive, so it is ignored.
		if (value == null && info.rawType.isPrimitive()) {
			return;
		}
		
		Field field = info.field;
		Method method = info.method;
		
		try {
			if (info.hasField) {
				// The existing instance is kept, and the value's entries are added to it. If the
				// current instance is null, nothing is set.
				if (info.isReadOnly) {
					if (Map.class.isAssignableFrom(info.rawType)) {
						Map map = (Map) field.get(obj);
						if (map == null) {
							return;
						}
						Map<?, ?> values = (Map<?, ?>) value;
						map.putAll(values);
					} else {
						Collection col = (Collection) field.get(obj);
						if (col == null) {
							return;
						}
						Collection values = (Collection) value;
						col.addAll(values);
					}
				} else {
					field.set(obj, value);
				}
			} else {
				if (info.isReadOnly) {
					if (Map.class.isAssignableFrom(info.rawType)) {
						Map map = (Map) method.invoke(obj, (Object[]) null);
						if (map == null) {
							return;
						}
						Map<?, ?> values = (Map<?, ?>) value;
						map.putAll(values);
					} else {
						Collection col = (Collection) method.invoke(obj, (Object[]) null);
						if (col == null) {
							return;
						}
						Collection values = (Collection) value;
						col.addAll(values);
					}
				} else {
					method.invoke(obj, value);
				}
			}
		} catch (Exception ex) {
			// Any reflection or cast failure is rethrown, carrying the property name.
			throw new com.alibaba.fastjson.JSONException("set property error, " + this.info.name, ex);
		}
	}

}
