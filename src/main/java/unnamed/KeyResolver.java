package unnamed;

/**
 * Resolves a value for a given key.
 */
interface KeyResolver {
    /**
     * Maps key to a string; def is passed along to the implementation.
     */
    String resolve(String key, String def);
}
