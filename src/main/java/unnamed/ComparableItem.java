package unnamed;

/**
 * Marks a type-system item that matchers compare; it declares no members.
 */
public interface ComparableItem {
}
