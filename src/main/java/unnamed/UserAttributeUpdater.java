/*
 * Looks up the setter among the class's public one-argument methods and uses its parameter type to
 * choose a single-value or list form. Change and merge build the new value from params and call
 * the setter once. Add and delete rebuild a string list from the getter's current value plus
 * params, then set it back. Any other method string, or add/delete on a non-list attribute, does
 * nothing. Reflection and cast failures are logged, not thrown.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Applies one pushed attribute change to a bean by name: "change" (and "merge") sets the
 * attribute through its setter (set + attribute name, e.g. setAvatar_url) from the first value,
 * or from all values for a list attribute; "add" and "delete" add the values to, or remove them
 * from, a list attribute. An attribute the bean has no setter for is left alone.
 */
public final class UserAttributeUpdater {

    private UserAttributeUpdater() {
    }

    public static void applyChange(String method, Object target, Class<?> cls, String attribute, JSONArray params) {
        if (target == null || attribute == null || params == null) {
            return;
        }
        Method setter = findSetter(cls, attribute);
        if (setter == null) {
            return;
        }
        // findSetter accepts only one-argument methods, so this single parameter type decides
        // between the list and single-value branches below.
        Class<?> type = setter.getParameterTypes()[0];
        try {
            if (SyncMessageHandler.METHOD_CHANGE.equals(method) || SyncMessageHandler.METHOD_MERGE.equals(method)) {
                Object value;
                if (List.class.isAssignableFrom(type)) {
                    value = toList(params);
                } else {
                    // Empty params set the attribute to null; otherwise fastjson casts only the
                    // first element, e.g. params ["a.png","b.png"] with a String setter sets
                    // "a.png".
                    value = params.isEmpty() ? null : TypeUtils.castToJavaBean(params.get(0), type);
                }
                setter.invoke(target, value);
            } else if ((SyncMessageHandler.METHOD_ADD.equals(method) || SyncMessageHandler.METHOD_DELETE.equals(method))
                    && List.class.isAssignableFrom(type)) {
                // The getter name is built the same way as the setter's (avatar_url gives
                // getAvatar_url); if there is none, getMethod throws into the catch and the
                // attribute is left unchanged.
                Method getter = cls.getMethod("get" + attribute.substring(0, 1).toUpperCase() + attribute.substring(1));
                List<String> current = new ArrayList<>();
                Object old = getter.invoke(target);
                // A null or non-collection old value starts from an empty list, and existing
                // elements become strings, so a List<String> is always written back.
                if (old instanceof Collection) {
                    for (Object o : (Collection<?>) old) {
                        current.add(String.valueOf(o));
                    }
                }
                for (String value : toList(params)) {
                    if (SyncMessageHandler.METHOD_ADD.equals(method)) {
                        // Add skips values already present, and delete removes only the first
                        // match; e.g. current [a,b] with add [b,c] gives [a,b,c], then delete [a]
                        // gives [b,c].
                        if (!current.contains(value)) {
                            current.add(value);
                        }
                    } else {
                        current.remove(value);
                    }
                }
                setter.invoke(target, current);
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[UserAttributeUpdater] {} of {} failed: {}", method, attribute, e);
        }
    }

    private static Method findSetter(Class<?> cls, String attribute) {
        // Precondition: attribute is non-empty, since substring(0, 1) throws on an empty name and
        // this runs before applyChange's try.
        String name = "set" + attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
        // getMethods includes inherited public methods; when setters are overloaded, the first
        // one-argument match found wins.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
                return m;
            }
        }
        return null;
    }

    private static List<String> toList(JSONArray params) {
        List<String> list = new ArrayList<>(params.size());
        for (int i = 0; i < params.size(); i++) {
            // Each element becomes String.valueOf of it, so numbers become their text and a null
            // element becomes "null".
            list.add(String.valueOf(params.get(i)));
        }
        return list;
    }
}
