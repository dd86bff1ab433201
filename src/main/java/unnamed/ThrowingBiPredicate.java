/*
 * Two-argument predicate whose test may throw any checked exception; both arguments are annotated
 * non-null.
 */
package unnamed;

public interface ThrowingBiPredicate<T1, T2> {
    boolean test(@NonNull T1 value1, @NonNull T2 value2) throws Exception;
}
