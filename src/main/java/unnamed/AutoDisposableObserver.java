/*
 * Base single-result observer that ties extra resources to its upstream subscription, so one
 * dispose call releases both. onSubscribe accepts only the first upstream and then runs the
 * onStart hook.
 */
package unnamed;

import io.reactivex.internal.util.EndConsumerHelper;
import io.reactivex.internal.disposables.ListCompositeDisposable;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AutoDisposableObserver<T> implements SingleObserver<T>, Disposable {

	private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

	private final ListCompositeDisposable resources = new ListCompositeDisposable();

	/**
	 * Resources added here are disposed together with the upstream.
	 */
	public final void add(@NonNull Disposable resource) {
		Preconditions.requireNonNull(resource, "resource is null");
		resources.add(resource);
	}

	protected void onStart() {

	}

	@Override
	public final void dispose() {
		// DisposableHelper.dispose returns true only for the call that actually disposed the
		// upstream, so resources are released once even if dispose is called repeatedly.
		if (DisposableHelper.dispose(upstream)) {
			resources.dispose();
		}
	}

	@Override
	public final boolean isDisposed() {
		return DisposableHelper.isDisposed(upstream.get());
	}

	@Override
	public final void onSubscribe(@NonNull Disposable d) {
		if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) {
			onStart();
		}
	}
}
