package unnamed;

/**
 * An animatable point property (a position).
 */
public interface AnimatablePointValue<K, A> extends AnimatableValue<K, A> {
}
