/*
 * Joins ReferenceTextHolder and VisibilityHolder into one type and adds no members of its own.
 */
package unnamed;

public interface CompositeInterface extends ReferenceTextHolder, VisibilityHolder {}
