package unnamed;

import io.reactivex.Observable;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * Static factory methods for creating observables and
 * {@linkplain ValueConsumer consumer}s for {@link TabLayout}.
 */
public final class RxTabLayout {

    /**
     * Static factories only. The constructor throws to prevent instances.
     */
    private RxTabLayout() {
        throw new AssertionError("No instances.");
    }

    /**
     * A value consumer of the index of a tab within {@code view} to select.
     */
    @CheckResult @NonNull
    public static ValueConsumer<? super Integer> selectTabConsumer(@NonNull final TabLayout view) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new ValueConsumer<Integer>() {
            @Override public void accept(Integer value) {
                // Valid indexes are 0 to getTabCount() - 1, checked against the tab count at each
                // call. With 3 tabs, only 0, 1 and 2 are accepted.
                if (value < 0 || value >= view.getTabCount()) {
                    throw new IllegalArgumentException("No tab for index " + value);
                }

                view.getTabAt(value).select();
            }
        };
    }

    /**
     * Create an observable of tab selection events on {@code view}.
     */
    @CheckResult @NonNull
    public static Observable<TabSelectionEvent> selectionEvents(@NonNull TabLayout view) {
        // Emits TabSelectionEvent objects.
        ObserverValidator.checkNotNull(view, "view == null");
        return new TabSelectionObservable(view);
    }

    /**
     * Create an observable of tab selected events on {@code view}.
     */
    @CheckResult @NonNull
    public static Observable<TabLayout.Tab> selectedTabEvents(@NonNull TabLayout view) {
        // Emits the selected tab itself rather than an event wrapper.
        ObserverValidator.checkNotNull(view, "view == null");
        return new TabSelectedObservable(view);
    }

}
