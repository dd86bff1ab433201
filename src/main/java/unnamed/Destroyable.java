package unnamed;

/**
 * Something that releases what it holds when destroy is called.
 */
public interface Destroyable {

    void destroy();
}
