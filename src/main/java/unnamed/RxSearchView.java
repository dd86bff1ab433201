package unnamed;

import android.widget.SearchView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.widget.SearchViewQueryTextEvent;

/** Static factory methods for creating {@linkplain DeferredObservable observables} and
 * {@linkplain ValueConsumer actions} for {@link SearchView}. */
public final class RxSearchView {

    private RxSearchView() {
        throw new AssertionError("No instances.");
    }

    /**
     * Create an observable of character sequences for query text events on {@code view}.
     *
     * @param view the view to observe
     */
    @CheckResult @NonNull
    public static DeferredObservable<CharSequence> queryTextChanges(@NonNull SearchView view) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new SearchViewQueryTextObservable(view);
    }

    /**
     * Create an observable of query text events for {@code view}.
     *
     * @param view the view to observe
     */
    @CheckResult @NonNull
    public static DeferredObservable<SearchViewQueryTextEvent> queryTextChangeEvents(
            @NonNull SearchView view) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new SearchViewQueryTextEventObservable(view);
    }

    /**
     * An action which updates the text for {@code view}.
     * <p>
     * <em>Warning:</em> The created action keeps a strong reference to {@code view}.
     *
     * @param view the view to update
     * @param submit true to set the value and submit the query.
     */
    @CheckResult @NonNull
    public static ValueConsumer<? super CharSequence> query(@NonNull final SearchView view,
                                                            final boolean submit) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new ValueConsumer<CharSequence>() {
            @Override public void accept(CharSequence query) {
                view.setQuery(query, submit);
            }
        };
    }

}
