package unnamed;

/**
 * Supplies a value on request.
 */
public interface ValueProvider {

    /**
     * Called on each request; nothing here promises caching or a non-null result.
     */
    Object get();
}
