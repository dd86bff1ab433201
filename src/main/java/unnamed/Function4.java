package unnamed;

/**
 * A functional interface (callback) that computes some value based on 4 input values.
 *
 * @param <T1> the first value type
 * @param <T2> the second value type
 * @param <T3> the third value type
 * @param <T4> the fourth value type
 * @param <R>  the result type
 */
public interface Function4<T1, T2, T3, T4, R> {
    /**
     * Calculate the result based on the input values v1, v2, v3 and v4.
     *
     * @param v1 the first value
     * @param v2 the second value
     * @param v3 the third value
     * @param v4 the fourth value
     * @return the calculated value
     * @throws Exception if something goes wrong.
     */
    @NonNull2
    R apply(@NonNull2 T1 v1, @NonNull2 T2 v2, @NonNull2 T3 v3, @NonNull2 T4 v4) throws Exception;
}
