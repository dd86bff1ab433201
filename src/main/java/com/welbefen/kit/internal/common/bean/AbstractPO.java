/*
 * Fills bean objects from parsed JSON or a HashMap by calling their public single-argument
 * setters. mapToBean creates an instance of the target class, derives a key from each setter name
 * and, when the source holds that key, passes the value to setValue. setValue converts the value
 * to the setter's parameter type by its simple name before invoking the setter. collectionConvert
 * applies this to each element of a list or JSON array, recursing into nested arrays. Errors are
 * logged, not thrown.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPO implements Serializable {
    protected static final long serialVersionUID = 1L;

    /**
     * Null or empty-string values are skipped, leaving the field at its default. Numbers and
     * booleans go through their string form, so 5 or "5" both give Integer 5. A Date passes
     * through, while a string is parsed with the minute pattern if it has a colon after the first
     * character, else the day-only pattern; a failed parse sets nothing. byte[] takes the bytes of
     * the string form, and other types are passed unchanged. Any exception from conversion or the
     * setter is logged and that field is left as it was.
     */
    @SuppressWarnings("rawtypes")
    private static void setValue(String typename, Object value, int i, Method[] methods, Object dao) {
        if (value == null || value.equals(""))
            return;
        try {
            if (typename.equals("String")) {
                if (value instanceof Integer) {
                    String v = String.valueOf(((Integer) value).intValue());
                    methods[i].invoke(dao, new Object[]{v});
                } else {
                    methods[i].invoke(dao, new Object[]{value});
                }
            } else if (typename.equals("int") || typename.equals("Integer")) {
                methods[i].invoke(dao, new Object[]{new Integer("" + value)});
            } else if (typename.equals("long") || typename.equals("Long")) {
                methods[i].invoke(dao, new Object[]{new Long("" + value)});
            } else if (typename.equals("boolean") || typename.equals("Boolean")) {
                methods[i].invoke(dao, new Object[]{Boolean.valueOf("" + value)});
            } else if (typename.equals("Date")) {
                Date v;
                if (value.getClass().getName().equals("java.util.Date")) {
                    v = (Date) value;
                } else {
                    String forma = ((String) value).indexOf(":") > 0 ? "yyyy-M-d HH:mm" : "yyyy-M-d";
                    v = WBSysUtils.parseDateTime("" + value, forma);
                }
                if (v != null) {
                    methods[i].invoke(dao, new Object[]{v});
                }
            } else if (typename.equals("byte[]")) {
                methods[i].invoke(dao, new Object[]{(("" + value).getBytes())});
            } else {
                methods[i].invoke(dao, new Object[]{value});
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }


    /**
     * Only JSON objects and arrays among the elements are kept; objects become beans of clazz and
     * arrays become nested lists, so other elements are dropped. Input that is neither a List nor
     * a JSONArray gives an empty list.
     */
    public List<?> collectionConvert(Object obj, Class<?> clazz) {
        List result = new ArrayList();
        if (obj instanceof List) {
            for (Iterator iterator = ((List) obj).iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                if (object instanceof JSONObject) {
                    result.add(mapToBean(object, clazz));
                } else if (object instanceof JSONArray) {
                    result.add(collectionConvert(object, clazz));
                }
            }
        } else if (obj instanceof JSONArray) {
            for (Iterator iterator = ((JSONArray) obj).iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                if (object instanceof JSONObject) {
                    result.add(mapToBean(object, clazz));
                } else if (object instanceof JSONArray) {
                    result.add(collectionConvert(object, clazz));
                }
            }
        }
        return result;
    }

    /**
     * Uses the runtime class of this object as the target type.
     */
    public Object mapToBean(Object sourcemap) {
        return mapToBean(sourcemap, this.getClass());
    }

    public Object mapToBean(Object source, Class<?> cls) {
        if (source == null) {
            return null;
        }
        Object obj = null;
        Method[] methods;
        try {
            obj = cls.newInstance();
        } catch (InstantiationException e) {
            MXLog.e("mx_app_warning", e);
        } catch (IllegalAccessException e) {
            MXLog.e("mx_app_warning", e);
        }

        // getMethods returns public methods, including inherited ones, so setters declared in
        // superclasses are filled too.
        methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String key = method.getName();
            if (!key.startsWith("set")) {
                continue;
            }
            Class<?>[] ptypes = method.getParameterTypes();
            // only single-argument setters are filled
            if (ptypes.length != 1) {
                continue;
            }
            String typename = ptypes[0].getSimpleName();

            try {
                // Setter names map to keys by dropping "set" and lowering the next letter, so
                // setUserName reads key "userName".
                key = key.substring(3);
                key = key.substring(0, 1).toLowerCase() + key.substring(1);

                // Only HashMap and JSONObject sources are read; any other source type yields a new
                // instance with no setter called.
                if (source instanceof HashMap<?, ?>) {
                    if (((HashMap<?, ?>) source).containsKey(key)) {
                        AbstractPO.setValue(typename, ((HashMap<?, ?>) source).get(key), i, methods, obj);
                    }
                } else {
                    if (source instanceof JSONObject) {
                        if (((JSONObject) source).containsKey(key)) {
                            ((JSONObject) source).containsKey("attachments");
                            AbstractPO.setValue(typename, ((JSONObject) source).get(key), i, methods, obj);
                        }
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        return obj;
    }
}
