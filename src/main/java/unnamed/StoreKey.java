package unnamed;

/**
 * A named, typed key of a TypedStore. Keys are compared by identity, so two keys of the same
 * name are still different keys.
 */
public class StoreKey<T> {

    private final String name;

    private StoreKey(String name) {
        this.name = name;
    }

    public static <T> StoreKey<T> of(String name) {
        return new StoreKey<>(name);
    }

    public String name() {
        return name;
    }

    public T get(TypedStore store) {
        return store.get(this);
    }

    public T get(TypedStore store, T defaultValue) {
        return store.getOrDefault(this, defaultValue);
    }

    public T require(TypedStore store) {
        T value = get(store);
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    public void set(TypedStore store, T value) {
        store.put(this, value);
    }

    public void clear(TypedStore store) {
        store.remove(this);
    }

    @Override
    public String toString() {
        return "StoreKey{name='" + name + "'}";
    }
}
