package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * Reflection helpers for the generic types of properties.
 */
public final class PropertyTypes {
    private PropertyTypes() {
    }

    /**
     * The class a type erases to: a parameterized type gives its raw class, a generic array an
     * array of its component's class, a type variable or wildcard its first upper bound's class.
     */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return getRawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = getRawClass(((GenericArrayType) type).getGenericComponentType());
            return Array.newInstance(component, 0).getClass();
        }
        if (type instanceof TypeVariable<?>) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? getRawClass(bounds[0]) : Object.class;
        }
        if (type instanceof WildcardType) {
            Type[] bounds = ((WildcardType) type).getUpperBounds();
            return bounds.length > 0 ? getRawClass(bounds[0]) : Object.class;
        }
        return Object.class;
    }

    /**
     * True for a parameterized type, and for a class that extends a parameterized type.
     */
    public static boolean isGenericType(Type type) {
        return toParameterizedType(type) != null;
    }

    /**
     * The type itself when it is parameterized; for a class, the nearest parameterized superclass
     * among its ancestors; otherwise null.
     */
    public static Type toParameterizedType(Type type) {
        if (type instanceof ParameterizedType) {
            return type;
        }
        if (type instanceof Class<?>) {
            Class<?> current = (Class<?>) type;
            while (current != null && current != Object.class) {
                Type superType = current.getGenericSuperclass();
                if (superType instanceof ParameterizedType) {
                    return superType;
                }
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Replaces, in typeArgs, each type variable that is one of parameters by the actual argument
     * at that parameter's position. Returns whether any was replaced.
     */
    public static boolean resolveTypeArguments(Type[] typeArgs, TypeVariable<?>[] parameters, Type[] actualArgs) {
        if (actualArgs == null || parameters.length == 0) {
            return false;
        }
        boolean changed = false;
        for (int i = 0; i < typeArgs.length; i++) {
            if (!(typeArgs[i] instanceof TypeVariable<?>)) {
                continue;
            }
            for (int j = 0; j < parameters.length && j < actualArgs.length; j++) {
                if (typeArgs[i].equals(parameters[j])) {
                    typeArgs[i] = actualArgs[j];
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }
}
