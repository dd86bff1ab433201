package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes a value into one fixed slot: a map key, a collection, or a list index. The constructor
 * used decides which, and leaves the other targets null.
 */
final class ElementSetter
        extends PropertyAccessor {
    private final ConverterConfig settings;
    private final int index;
    private final List list;
    private final Object key;
    private final Map map;
    private final Collection collection;

    public ElementSetter(ConverterConfig settings, List list, int index) {
        super(null, null);
        this.settings = settings;
        this.index = index;
        this.list = list;
        this.key = null;
        this.map = null;
        this.collection = null;
    }

    @Override
    public final void parseInto(ConverterConfig config, Object obj, Type type, Map<String, Object> stringObjectMap) {
    }

    /**
     * targetObject is ignored. The target checked first is the map, then the collection, then the
     * list.
     */
    @Override
    public final void setProperty(Object targetObject, Object property) {
        if (this.map != null) {
            this.map.put(this.key, property);
        } else if (this.collection != null) {
            this.collection.add(property);
        } else {
            this.list.set(this.index, property);
            // Keep the backing array of an array-backed list in sync
            if (this.list instanceof com.alibaba.fastjson.JSONArray) {
                Object array;
                com.alibaba.fastjson.JSONArray backedList = (com.alibaba.fastjson.JSONArray) this.list;
                // The array is updated only if it exists and index is below its length. The value
                // is converted to the component type when there is one, so the array can hold a
                // converted value while the list holds the original.
                if (!((array = backedList.getRelatedArray()) == null || (Array.getLength(array) <= this.index))) {
                    if (backedList.getComponentType() != null) {
                        property = com.alibaba.fastjson.util.TypeUtils.cast(property, backedList.getComponentType(), this.settings.getConfig());
                    }
                    Array.set(array, this.index, property);
                }
            }
        }
    }

    /**
     * settings is null on this path, which is safe because only the list path reads it.
     */
    public ElementSetter(Map map, Object object) {
        super(null, null);
        this.settings = null;
        this.index = -1;
        this.list = null;
        this.key = object;
        this.map = map;
        this.collection = null;
    }

    public ElementSetter(Collection collection) {
        super(null, null);
        this.settings = null;
        this.index = -1;
        this.list = null;
        this.key = null;
        this.map = null;
        this.collection = collection;
    }
}
