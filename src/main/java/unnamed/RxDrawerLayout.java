package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Static helper methods for creating observables of events emitted by {@link DrawerLayout}.
 */
public final class RxDrawerLayout {
    private RxDrawerLayout() {
        // Throwing here also stops instantiation through reflection.
        throw new AssertionError("No instances.");
    }

    /**
     * Create an observable of open state for {@code view} and {@code gravity}.
     */
    @CheckResult
    @NonNull
    public static DeferredObservable<Boolean> openState(@NonNull DrawerLayout view, int gravity) {
        // view is checked when the observable is created, before any subscription. gravity is not
        // validated.
        ObserverValidator.checkNotNull(view, "view == null");
        return new DrawerOpenStateObservable(view, gravity);
    }

    /**
     * An action which opens and closes the drawer to given {@code gravity}.
     */
    @CheckResult
    @NonNull
    public static ValueConsumer<? super Boolean> openConsumer(@NonNull final DrawerLayout view, final int gravity) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean open) {
                // open is unboxed here, so a null Boolean throws NullPointerException.
                if (open) {
                    view.openDrawer(gravity);
                } else {
                    view.closeDrawer(gravity);
                }
            }
        };
    }
}
