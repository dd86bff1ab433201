/*
 * Wraps a downstream SingleObserver into an upstream-facing one, and apply may throw.
 */
package unnamed;

public interface OperatorTransformer<Downstream, Upstream> {
    @NonNull
    SingleObserver<? super Upstream> apply(@NonNull SingleObserver<? super Downstream> observer) throws Exception;
}
