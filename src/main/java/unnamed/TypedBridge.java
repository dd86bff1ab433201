/*
 * Combines BaseCallback and ChangeCallback over one type bounded by BoundType.
 */
package unnamed;

public interface TypedBridge<C extends BoundType> extends BaseCallback<C>, ChangeCallback<C> {
}
