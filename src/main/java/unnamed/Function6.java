package unnamed;

/**
 * A functional interface (callback) that computes a value based on multiple input values.
 *
 * @param <T1> the type of first value
 * @param <T2> the type of second value
 * @param <T3> the type of third value
 * @param <T4> the type of forth value
 * @param <T5> the type of fifth value
 * @param <T6> the type of sixth value
 * @param <R>  the result type
 */
public interface Function6<T1, T2, T3, T4, T5, T6, R> {
    /**
     * Calculate a value based on the input values.
     *
     * @param t1 the first value
     * @param t2 the second value
     * @param t3 the third value
     * @param t4 the forth value
     * @param t5 the fifth value
     * @param t6 the sixth value
     * @return the result value
     * @throws Exception on error
     */
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2, @NonNull2 T3 t3, @NonNull2 T4 t4, @NonNull2 T5 t5, @NonNull2 T6 t6) throws Exception;
}
