package unnamed;

public final class SingleCompletionAdapter<T>extends wx{

	final wk3<T> source;
	
	public SingleCompletionAdapter(wk3<T> source){
		this.source = source;
	}
	
	@Override
	protected void F0(wy observer) {
		// Each call wraps the given observer in a fresh SingleToCompletableObserver, so
		// subscriptions share no state.
		this.source.b(new SingleToCompletableObserver<T>(observer));
	}
	
	// 忽略 Single 的结果值，只把完成或错误转发给下游
	static final class SingleToCompletableObserver<T> implements sk3<T> {
		final wy downstream;
		
		SingleToCompletableObserver(wy downstream) {
			this.downstream = downstream;
		}

		@Override
		public void onError(Throwable e) {
			this.downstream.onError(e);
		}

		@Override
		public void onSubscribe(cj0 d) {
			// The subscription handle is passed downstream unchanged.
			this.downstream.onSubscribe(d);
		}

		@Override
		public void onSuccess(T value) {
			this.downstream.onComplete();
		}
		
	}

}
