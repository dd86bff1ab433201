/*
 * Abstract base for Provider implementations that adds no fields or methods of its own.
 */
package unnamed;

public abstract class BaseProvider implements Provider {
}
