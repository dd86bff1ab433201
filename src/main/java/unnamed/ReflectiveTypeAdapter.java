/*
 * Converts between plain objects and one specific JSON object class by reflecting over declared
 * fields from the concrete class up to, but not including, Object. deserialize builds an instance
 * through the no-argument constructor and sets fields from matching entries using
 * ValueDeserializer. convert gathers the non-null fields, serialized with ValueSerializer, into a
 * map sorted by field name. Reflection failures are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public final class ReflectiveTypeAdapter implements TypeConverter, ValueConverter2 {

    @Override
    public Object deserialize(Object json, Type typeOfT) {

        // Requires an exact class match, so subclasses and any other input return null.
        if (!json.getClass().equals(org.json.alipay.b.class)) return null;

        org.json.alipay.b jsonObject = (org.json.alipay.b) json;

        Class<?> clazz = (Class<?>) typeOfT;

        Object target = null;
        try {

            // Needs an accessible no-argument constructor. If there is none, the reflective
            // exception is rethrown unchecked.
            target = clazz.newInstance();

            clazz = (Class<?>) typeOfT;

            while (!clazz.equals(Object.class)) {

                Field[] fs = clazz.getDeclaredFields();

                if (fs == null || fs.length <= 0) {

                    clazz = clazz.getSuperclass();

                    continue;

                }

                for (Field f : fs) {

                    String name = f.getName();

                    Type fieldType = f.getGenericType();

                    // Fields for which jsonObject.b(name) is false keep the value the constructor
                    // gave them.
                    if (!jsonObject.b(name)) continue;

                    f.setAccessible(true);

                    Object newValue = ValueDeserializer.deserialize(jsonObject.a(name), fieldType);

                    // If a subclass and a superclass declare fields with the same name, both are
                    // set from the same entry.
                    f.set(target, newValue);
                }

                clazz = clazz.getSuperclass();
            }

            return target;

        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean supportsType(Class<?> clazz) {

        // Claims every class, so this adapter never declines a type.
        return true;
    }

    @Override
    public final Object convert(Object value) {

        // TreeMap orders keys by field name. A superclass field that shares a name with a subclass
        // field and holds a non-null value overwrites the subclass entry, because superclasses are
        // visited later.
        Map<String, Object> properties = new TreeMap<>();

        try {

            Class<?> targetType = value.getClass();

            while (true) {

                Field[] fields = targetType.getDeclaredFields();

                if (targetType.equals(Object.class)) break;

                if (fields != null && fields.length > 0) {

                    for (Field field : fields) {

                        Object newValue = null;

                        // Skips the outer-instance reference that an inner class carries, which
                        // keeps the enclosing object out of the output.
                        if (field != null && !"this$0".equals(field.getName())) {

                            boolean isAccessible = field.isAccessible();

                            field.setAccessible(true);

                            Object v = field.get(value);

                            if (v != null) {

                                field.setAccessible(isAccessible);

                                newValue = ValueSerializer.serialize(v);


                            }
                        }

                        // Fields whose value is null, or whose serialization gives null, are left
                        // out of the map.
                        if (newValue != null) properties.put(field.getName(), newValue);
                    }
                }


                targetType = targetType.getSuperclass();
            }
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }

        return properties;
    }

    // Rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the original Throwable propagates
        // unchanged. The declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
