/*
 * Deserializes JSON arrays into generic Java array types for fastjson. It reads the elements with
 * the array's component type, resolving a type variable to its first bound. When that type is a
 * Class it returns a correctly typed array, otherwise an Object[]. Non-array types fall back to
 * the parser's generic parse.
 */
package unnamed;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

final class GenericArrayAdapter implements ObjectDeserializer {
    public static final GenericArrayAdapter INSTANCE = new GenericArrayAdapter();

    @Override
    public final <T> T deserialze(DefaultJSONParser defaultConfig, Type type, Object input) {
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            if (componentType instanceof TypeVariable) {
                // A variable declared as T extends Number yields Number; an unbounded T yields
                // Object.
                componentType = ((TypeVariable) componentType).getBounds()[0];
            }

            List list = new ArrayList();
            defaultConfig.parseArray(componentType, list);

            if (componentType instanceof Class) {
                // Array.newInstance builds, for example, a String[] of the parsed size, so the
                // caller's cast to the target array type succeeds; a parameterized component such
                // as List<String> is not a Class and gets a plain Object[].
                Object[] array = (Object[]) Array.newInstance((Class) componentType, list.size());
                list.toArray(array);
                return (T) array;
            } else {
                return (T) list.toArray();
            }
        }
        return (T) defaultConfig.parse(input);
    }

    @Override
    public int getFastMatchToken() {
        // Tells fastjson this deserializer expects input starting with an opening bracket.
        return JSONToken.LBRACKET;
    }
}
