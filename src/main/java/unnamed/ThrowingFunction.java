/*
 * An RxJava Function whose apply takes a non-null argument and may throw.
 */
package unnamed;

public interface ThrowingFunction<T,R> extends io.reactivex.functions.Function<T,R> {
	@Override
	R apply(@io.reactivex.annotations.NonNull T target) throws Exception;
}
