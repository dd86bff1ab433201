package unnamed;

/**
 * Combines TypedLoader and Subscription into a single type.
 */
public interface TypedSource<Z> extends TypedLoader<Z>, Subscription {
}
