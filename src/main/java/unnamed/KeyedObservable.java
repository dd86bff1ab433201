package unnamed;

import io.reactivex.Observable;
/**
 * An Observable tagged with a key fixed at construction. The key may be null.
 */
public abstract class KeyedObservable<K, T> extends Observable<T> {
   final K key;

   protected KeyedObservable(@Nullable2 K key) {
      this.key = key;
   }

   @Nullable2
   public K getKey() {
      return this.key;
   }
}
