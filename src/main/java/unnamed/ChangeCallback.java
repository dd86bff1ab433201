package unnamed;

/**
 * Change callback typed by the bound type C; TypedBridge joins it with BaseCallback.
 */
public interface ChangeCallback<C extends BoundType> {
}
