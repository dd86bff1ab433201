package unnamed;

public interface Transformer3<T, R> {
    /**
     * Receives the source AbstractObservable and transforms it.
     *
     * @param upstream the source AbstractObservable to transform
     * @return the output of the transformation
     */
    @NonNull2
    R apply(@NonNull2 AbstractObservable<T> upstream);
}
