/*
 * Cache contract: returns the value stored for a key, computing it with the callback when absent.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public interface ComputeCache<K, V> {
   @NotNull
   V computeIfAbsent(K key, @NotNull Function0<? extends V> callback);
}
