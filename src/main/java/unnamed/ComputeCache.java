package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Returns the value for key, calling callback only when absent; never null.
 */
public interface ComputeCache<K, V> {
   @NotNull
   V computeIfAbsent(K key, @NotNull Supplier<? extends V> callback);
}
