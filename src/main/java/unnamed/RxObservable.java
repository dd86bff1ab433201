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
    public static Observable2<Object> clicks(View view) {
        return new ViewClickObservable(view);
    }
}
