/*
 * A function from three arguments to one result, whose apply may throw any checked exception.
 */
package unnamed;

public interface TriFunction<T1, T2, T3, R> {
    @NonNull2
    R apply(@NonNull2 T1 t1, @NonNull2 T2 t2, @NonNull2 T3 t3) throws Exception;
}
