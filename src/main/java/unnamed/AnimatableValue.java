package unnamed;

/**
 * An animatable property that builds the animation playing its keyframes.
 */
public interface AnimatableValue<K, A> {

    Animatable<K, A> createAnimation();
}
