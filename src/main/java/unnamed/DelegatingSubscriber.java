package unnamed;

public final class DelegatingSubscriber extends BaseCompletable {

    final CompletableDelegate delegate;

    public DelegatingSubscriber(CompletableDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Each subscriber is passed straight to the delegate, which alone decides when it completes or
     * fails.
     */
    @Override
    protected void onItem(CompletionObserver s) {
        delegate.subscribe(s);
    }
}
