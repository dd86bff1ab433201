/*
 * Cache contract storing CacheEntry2 values by string key, with an explicit release.
 */
package unnamed;

public interface ResourceCache {
   void put(String key, CacheEntry2 entry);

   CacheEntry2 get(String key);

   void release();
}
