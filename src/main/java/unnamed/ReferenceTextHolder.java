package unnamed;

/**
 * Part of CompositeInterface.
 */
public interface ReferenceTextHolder {
}
