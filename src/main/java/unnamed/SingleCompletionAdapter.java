/*
 * Turns a SingleSource into a Completable. Each subscription subscribes the source with an
 * observer that drops the success value and completes instead. Errors and the subscription's
 * Disposable pass straight through to the downstream CompletableObserver.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

public final class SingleCompletionAdapter<T>extends Completable{

	final SingleSource<T> source;
	
	public SingleCompletionAdapter(SingleSource<T> source){
		this.source = source;
	}
	
	@Override
	protected void subscribeActual(CompletableObserver observer) {
		// Each downstream subscriber starts its own subscription to the source.
		this.source.subscribe(new SingleToCompletableObserver<T>(observer));
	}
	
	// 忽略 Single 的结果值，只把完成或错误转发给下游
	static final class SingleToCompletableObserver<T> implements SingleObserver<T> {
		final CompletableObserver downstream;
		
		SingleToCompletableObserver(CompletableObserver downstream) {
			this.downstream = downstream;
		}

		@Override
		public void onError(Throwable e) {
			this.downstream.onError(e);
		}

		@Override
		public void onSubscribe(Disposable d) {
			// Passing the source's Disposable on unchanged lets downstream disposal cancel the
			// source directly.
			this.downstream.onSubscribe(d);
		}

		@Override
		public void onSuccess(T value) {
			this.downstream.onComplete();
		}
		
	}

}
