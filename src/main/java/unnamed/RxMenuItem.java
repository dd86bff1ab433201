/*
 * Static factories that wrap a MenuItem in an observable of MenuItemEvent values, with a predicate
 * deciding which events count as handled.
 */
package unnamed;

import io.reactivex.Observable;
import android.view.MenuItem;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

/**
 * Static factory methods for creating {@linkplain Observable observables} for {@link MenuItem}.
 */
public final class RxMenuItem {

    /**
     * Create an observable of events on {@code menuItem}.
     */
    @CheckResult
    @NonNull
    public static Observable<MenuItemEvent> clicks(@NonNull MenuItem menuItem) {
        // clicks passes DefaultPredicates.HANDLED as the predicate, while clicksHandled takes one
        // from the caller.
        ObserverValidator.checkNotNull(menuItem, "menuItem == null");
        return new MenuItemExpandObservable(menuItem, DefaultPredicates.HANDLED);
    }

    @CheckResult
    @NonNull
    public static Observable<MenuItemEvent> clicksHandled(@NonNull MenuItem menuItem,
                                                 @NonNull ThrowingPredicate<? super MenuItemEvent> handled) {
        // Both arguments are checked here, when the observable is built.
        ObserverValidator.checkNotNull(menuItem, "menuItem == null");
        ObserverValidator.checkNotNull(handled, "handled == null");
        return new MenuItemExpandObservable(menuItem, handled);
    }

    private RxMenuItem() {
        // Throwing keeps even reflective instantiation from succeeding.
        throw new AssertionError("No instances.");
    }
}
