package unnamed;

/**
 * Base of ResponseCodec, the side that stores responses.
 */
public interface CacheStore {
}
