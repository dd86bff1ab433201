package unnamed;

/**
 * The test the view observables apply to each event before emitting it (ThrowingPredicate under
 * the name those observables use).
 */
public interface Predicate2<T> extends ThrowingPredicate<T> {
}
