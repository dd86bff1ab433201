package unnamed;

/**
 * The context a JOSE/JWT processing step runs in; it marks the type and declares nothing.
 */
public interface BoundType {
}
