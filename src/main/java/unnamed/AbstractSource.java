/*
 * Abstract base type that makes its subclasses ScopeToken implementations while adding no members
 * of its own.
 */
package unnamed;

public abstract class AbstractSource implements ScopeToken {
}
