package unnamed;

/**
 * Callback typed by the bound type C; TypedBridge joins it with ChangeCallback.
 */
public interface BaseCallback<C extends BoundType> {
}
