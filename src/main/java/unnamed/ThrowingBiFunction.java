package unnamed;

/**
 * A two-argument function whose apply may throw checked exceptions.
 */
public interface ThrowingBiFunction<T1, T2, R> {

    /**
     * Applies this function to the given arguments.
     *
     * @param v1 the first function argument
     * @param v2 the second function argument
     * @return the function result
     */
    @NonNull
    R apply(@NonNull final T1 v1, @NonNull final T2 v2) throws Exception;

}
