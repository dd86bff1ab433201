/*
 * Turns a Maybe source into a Single that reports how many items it produced: 1L on success, 0L on
 * empty completion, with errors passed through unchanged. Subscribing wraps the downstream
 * observer in a CountObserver, which acts as the Maybe observer upstream and as the Disposable
 * handed downstream.
 */
package unnamed;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import unnamed.Single;
import unnamed.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.HasUpstreamMaybeSource;

/**
 * 将Maybe源发出的条数（0或1）转为Long
 *
 */
public final class CountObservable<T> extends Single<Long> implements HasUpstreamMaybeSource<T> {

	final MaybeSource<T> upstreamSource;

	public CountObservable(MaybeSource<T> upstreamSource) {
		this.upstreamSource = upstreamSource;
	}

	@Override
	protected void subscribeActual(SingleObserver<? super Long> observer) {
		// Each subscription gets its own CountObserver, so per-subscriber state is never shared.
		upstreamSource.subscribe(new CountObserver(observer));
	}

	@Override
	public MaybeSource<T> source() {
		return upstreamSource;
	}

	static final class CountObserver implements MaybeObserver<Object>, Disposable {

		final SingleObserver<? super Long> downstream;

		/**
		 * Null until onSubscribe. After any terminal event it is set to DISPOSED, which drops the
		 * upstream reference and makes isDisposed report true.
		 */
		Disposable upstream;

		CountObserver(SingleObserver<? super Long> actual) {
			this.downstream = actual;
		}

		@Override
		public void dispose() {
			upstream.dispose();
			upstream = DisposableHelper.DISPOSED;
		}

		@Override
		public boolean isDisposed() {
			return upstream.isDisposed();
		}

		@Override
		public void onComplete() {
			upstream = DisposableHelper.DISPOSED;
			downstream.onSuccess(0L);
		}

		@Override
		public void onError(Throwable t) {
			upstream = DisposableHelper.DISPOSED;
			downstream.onError(t);
		}

		@Override
		public void onSubscribe(Disposable a) {
			// validate accepts the first non-null Disposable while upstream is still null. A
			// second onSubscribe is refused and its Disposable disposed, so downstream's
			// onSubscribe runs at most once.
			if (DisposableHelper.validate(upstream, a)) {
				upstream = a;

				downstream.onSubscribe(this);
			}
		}

		@Override
		public void onSuccess(Object value) {
			upstream = DisposableHelper.DISPOSED;
			downstream.onSuccess(1L);
		}
	}
}
