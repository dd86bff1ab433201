/*
 * Turns a DrawerLayout's open and close callbacks for one gravity into Boolean values for an
 * RxJava observer. emitTo builds one DrawerListener, gives it to the observer as its disposable,
 * and then registers it on the layout. produceValue reads the drawer's current state at that
 * gravity. Disposing the listener unregisters it from the layout.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import io.reactivex.Observer;

/**
 * Emits whether the drawer at the given gravity is open: its state now, then each time it opens or
 * closes.
 */
final class DrawerOpenStateObservable extends DeferredObservable<Boolean> {
    private final DrawerLayout view;
    private final int gravity;

    DrawerOpenStateObservable(DrawerLayout view, int gravity) {
        this.view = view;
        this.gravity = gravity;
    }

    @Override
    protected void emitTo(Observer<? super Boolean> observer) {
        // When the validator rejects the observer, nothing is registered and the observer gets no
        // onSubscribe.
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        DrawerListener listener = new DrawerListener(view, gravity, observer);
        // onSubscribe comes before registration, so the observer holds the disposable before any
        // open or close callback can reach it.
        observer.onSubscribe(listener);
        view.addDrawerListener(listener);
    }

    @Override
    protected Boolean produceValue() {
        return view.isDrawerOpen(gravity);
    }

    static final class DrawerListener extends ListenerDisposable implements DrawerLayout.DrawerListener {
        private final DrawerLayout view;
        private final int gravity;
        private final Observer<? super Boolean> observer;

        DrawerListener(DrawerLayout view, int gravity, Observer<? super Boolean> observer) {
            this.view = view;
            this.gravity = gravity;
            this.observer = observer;
        }

        /**
         * Sliding and drag-state changes do not change whether the drawer is open or closed, so
         * they emit nothing.
         */
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            report(drawerView, true);
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            report(drawerView, false);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        // Only the drawer at this gravity counts.
        private void report(View drawerView, boolean open) {
            // Once disposed, callbacks emit nothing, even while the listener is still registered.
            if (isDisposed()) {
                return;
            }
            // The drawer's gravity comes from its DrawerLayout.LayoutParams and must equal the
            // requested value exactly, so with two drawers a close of the other one emits nothing.
            int drawerGravity = ((DrawerLayout.LayoutParams) drawerView.getLayoutParams()).gravity;
            if (drawerGravity == gravity) {
                observer.onNext(open);
            }
        }

        @Override
        protected void onDispose() {
            view.removeDrawerListener(this);
        }
    }
}
