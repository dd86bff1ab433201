package unnamed;

import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Runs the given action after the downstream has received the success value or the error.
 */
public final class FinallySingle<T> extends uj3<T> {

    final wk3<T> source;

    final w3 onFinally;

    public FinallySingle(wk3<T> source, w3 onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    protected void Y0(sk3<? super T> observer) {
        source.b(new FinallyObserver<T>(observer, onFinally));
    }

    static final class FinallyObserver<T> implements sk3<T>, cj0 {

        final sk3<? super T> downstream;

        final w3 onFinally;

        cj0 upstream;

        FinallyObserver(sk3<? super T> actual, w3 onFinally) {
            this.downstream = actual;
            this.onFinally = onFinally;
        }

        @Override
        public void onSubscribe(cj0 d) {
            // Only the first upstream is accepted. validate rejects a second onSubscribe.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSuccess(T value) {
            // The downstream is signalled first, so the action runs after the value or error has
            // been delivered.
            downstream.onSuccess(value);
            runFinally();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
            runFinally();
        }

        private void runFinally() {
            try {
                onFinally.run();
            } catch (Throwable ex) {
                lp0.b(ex);
                o93.Y(ex);
            }
        }
    }

}
