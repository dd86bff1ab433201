package unnamed;

/**
 * Interface to compose Singles.
 * @param <Upstream> the upstream value type
 * @param <Downstream> the downstream value type
 */
public interface SingleTransformer<Upstream, Downstream> {

    /**
     * Applies a function to the upstream Single and returns a SingleSource with
     * optionally different element type.
     * @param upstream the upstream Single instance
     * @return the transformed SingleSource instance
     */
    @NonNull
    SingleSource<Downstream> apply(@NonNull Single<Upstream> upstream);

}
