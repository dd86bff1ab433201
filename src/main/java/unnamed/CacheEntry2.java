package unnamed;

/**
 * A value kept in a ResourceCache under its key.
 */
public class CacheEntry2 {
}
