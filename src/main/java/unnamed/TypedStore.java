package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The TypedStore is a key value store that returns strongly
 * typed values based on the supplied key.
 */
public interface TypedStore {

    /**
     * Put the value into the store for the given key.
     */
    <T> void put(@NonNull StoreKey<T> key, @Nullable T value);

    /**
     * Get the value stored for the given key. May return null.
     */
    @Nullable
    <T> T get(@NonNull StoreKey<T> key);

    /**
     * Get the value stored for the given key. If there was no value a default will be provided which is the
     * defaultValue parameter. This will never return null.
     *
     * @param key          the key used for the stored value
     * @param defaultValue a default value to use for the cases where the key has no value
     * @param <T>          the return type
     */
    @NonNull
    <T> T getOrDefault(@NonNull StoreKey<T> key, @NonNull T defaultValue);

    <T> void remove(@NonNull StoreKey<T> key);

    /**
     * Clear all entries from this <code>TypedStore</code>.
     */
    void clear();
}
