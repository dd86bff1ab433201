/*
 * Adapts a CompletableSource into an AbstractObservable of any type T. Because a completable
 * carries no value, subscribers only ever get onSubscribe and then onComplete or onError.
 * SourceObserver sits between the two. It passes itself downstream as the Disposable and forwards
 * dispose and isDisposed to the upstream disposable.
 */
package unnamed;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SourceObservable<T> extends AbstractObservable<T> implements HasSource {

        final CompletableSource upstream;

        public SourceObservable(CompletableSource upstream) {
            this.upstream = upstream;
        }

        @Override
        protected void subscribeActual(ResultObserver<? super T> downstream) {
            upstream.subscribe(new SourceObserver<T>(downstream));
        }

        @Override
        public CompletableSource source() {
            return upstream;
        }

        static final class SourceObserver<T> implements CompletableObserver, Disposable {

            final ResultObserver<? super T> downstream;

            Disposable upstreamDisposable;

            SourceObserver(ResultObserver<? super T> downstream) {
                this.downstream = downstream;
            }

            @Override
            public void dispose() {
                upstreamDisposable.dispose();
                upstreamDisposable = DisposableHelper.DISPOSED;
            }

            @Override
            public boolean isDisposed() {
                return upstreamDisposable.isDisposed();
            }

            /**
             * Marking the reference DISPOSED after a terminal event makes isDisposed report true
             * afterwards.
             */
            @Override
            public void onComplete() {
                upstreamDisposable = DisposableHelper.DISPOSED;
                downstream.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                upstreamDisposable = DisposableHelper.DISPOSED;
                downstream.onError(e);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // DisposableHelper.validate rejects a second onSubscribe, so the downstream is
                // told about the subscription only once.
                if (DisposableHelper.validate(this.upstreamDisposable, d)) {
                    this.upstreamDisposable = d;

                    downstream.onSubscribe(this);
                }
            }
        }
    }
