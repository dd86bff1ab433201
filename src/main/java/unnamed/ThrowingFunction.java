package unnamed;

/**
 * Like a one-argument function, except that apply may throw any checked exception.
 */
public interface ThrowingFunction<T,R> {
	R apply(@if2 T target) throws Exception;
}
