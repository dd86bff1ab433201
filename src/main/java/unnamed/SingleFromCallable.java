package unnamed;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

/**
 * A Single that, once the source Completable completes, emits the value of the supplier
 * (or the default value when there is no supplier), or an error if that value is null.
 */
public final class SingleFromCallable<T> extends Single<T> {


	final T defaultValue;

	final CompletableSource source;
	final Callable<? extends T> supplier;

	/**
	 * A null supplier means defaultValue is emitted instead.
	 */
	public SingleFromCallable(CompletableSource pSource,Callable<? extends T> pSupplier, T pDefaultValue) {
		super();
		this.source=pSource;
		this.defaultValue = pDefaultValue;
		this.supplier=pSupplier;
	}

	@Override
	protected void subscribeActual(SingleObserver<? super T> t) {
		source.subscribe(new ValueObserver(t));
	}

	final class ValueObserver implements CompletableObserver {


		private final SingleObserver<? super T> downstream;

		ValueObserver(SingleObserver<? super T> singleObserver) {
			this.downstream=singleObserver;
		}

		@Override
		public void onError(Throwable t) {
			downstream.onError(t);
		}

		@Override
		public void onComplete() {
			T v;

			if (supplier != null) {
				try {
					// Called once per subscriber, and only after the source completes.
					v = supplier.call();
				} catch (Throwable e) {
					Exceptions.throwIfFatal(e);
					downstream.onError(e);
					return;
				}
			} else {
				v = defaultValue;
			}

			// A null from the supplier, or a null default, becomes a NullPointerException error
			// instead of onSuccess.
			if (v == null) {
				downstream.onError(new NullPointerException("The value supplied is null"));
			} else {
				downstream.onSuccess(v);
			}
		}

		@Override
		public void onSubscribe(Disposable d) {
			// The source's disposable is passed straight through, so disposing downstream cancels
			// the source subscription.
			downstream.onSubscribe(d);

		}
	}
}
