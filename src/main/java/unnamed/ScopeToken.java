package unnamed;

/**
 * An element of Java source that a declaration is read from.
 */
public interface ScopeToken {
}
