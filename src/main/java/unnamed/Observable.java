package unnamed;

/**
 * The common supertype of descriptors that can be annotated or hold a constant value.
 */
public interface Observable {
}
