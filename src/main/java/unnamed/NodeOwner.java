package unnamed;

/**
 * What an open element in a nesting stack belongs to.
 */
public interface NodeOwner {
}
