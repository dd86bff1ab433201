/*
 * Tests a non-null value, allowing the test to throw checked exceptions.
 */
package unnamed;

public interface ThrowingPredicate<T> {
    boolean test(@NonNull T t) throws Exception;
}
