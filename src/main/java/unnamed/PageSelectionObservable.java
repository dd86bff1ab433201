/*
 * Turns a ViewPager's page selections into an RxJava stream of page indices. On subscription,
 * emitTo creates a listener, gives it to the observer as its disposable and then registers it on
 * the pager. produceValue reads the pager's current item. Disposing the listener unregisters it.
 */
package unnamed;

import io.reactivex.Observer;
import androidx.viewpager.widget.ViewPager;

final class PageSelectionObservable extends DeferredObservable<Integer> {
	private final ViewPager viewPager;

	PageSelectionObservable(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	protected void emitTo(Observer<? super Integer> observer) {
		PageChangeListener listener = new PageChangeListener(viewPager, observer);
		// The observer gets the disposable before registration, so it can cancel before any onNext
		// arrives.
		observer.onSubscribe(listener);
		viewPager.addOnPageChangeListener(listener);
	}

	@Override
	protected Integer produceValue() {
		return viewPager.getCurrentItem();
	}

	static final class PageChangeListener extends DisposableObserver implements ViewPager.OnPageChangeListener {
		private final ViewPager viewPager;
		private final Observer<? super Integer> observer;

		PageChangeListener(ViewPager viewPager, Observer<? super Integer> observer) {
			this.viewPager = viewPager;
			this.observer = observer;
		}

		@Override
		protected void onDispose() {
			viewPager.removeOnPageChangeListener(this);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Drops selections that arrive after disposal but before the listener is removed.
			if(!isDisposed()) {
				observer.onNext(position);
			}
		}
	}
}
