package unnamed;

import android.view.View;

/**
 * Observables of view events.
 */
public final class RxObservable {

    private RxObservable() {
        throw new AssertionError("No instances.");
    }

    /**
     * Emits each click on the view.
     */
    public static io.reactivex.Observable<Object> clicks(View view) {
        return com.jakewharton.rxbinding2.view.RxView.clicks(view);
    }
}
