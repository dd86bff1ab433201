/*
 * Produces a value of type T from a TweenState of the same type through its single provide method.
 */
package unnamed;

public interface ResultProvider<T> {
    T provide(TweenState<T> tweenState);
}
