package unnamed;

/**
 * Turns an upstream source into a downstream one.
 *
 * @param <Upstream> the input value type
 * @param <Downstream> the output value type
 */
public interface StreamTransformer<Upstream, Downstream> {

    /**
     * Applies a transformation step on the incoming source.
     *
     * @param upstream the input instance
     * @return the output instance
     */
    @if2
    yu2<Downstream> apply(@if2 bx0<Upstream> upstream);
}
