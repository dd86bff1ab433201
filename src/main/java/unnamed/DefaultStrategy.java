/*
 * Keeps cache entries in a HashMap behind synchronized methods, so put, get and release can come
 * from different threads; a later put replaces the entry under the same key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A ResourceCache kept in memory; release() drops every entry.
 */
public class DefaultStrategy implements ResourceCache {
    private final Map<String, CacheEntry2> entries = new HashMap<>();

    @Override
    public synchronized void put(String key, CacheEntry2 entry) {
        entries.put(key, entry);
    }

    @Override
    public synchronized CacheEntry2 get(String key) {
        return entries.get(key);
    }

    @Override
    public synchronized void release() {
        entries.clear();
    }
}
