package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import android.widget.SearchView;

import com.jakewharton.rxbinding2.widget.SearchViewQueryTextEvent;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Static factory methods for creating consumers and observables for {@link SearchView}.
 */
public final class SearchViewBindings {

    /**
     * Throwing here also stops instances made through reflection. The class only serves as a
     * holder of static factories.
     */
    private SearchViewBindings() {
        throw new AssertionError("No instances.");
    }

    /**
     * An action which sets the query property of {@code view}.
     *
     * @param view The instance of SearchView
     * @param isSubmitted If the query text should be submitted after setting it
     * */
    @CheckResult
    @NonNull
    public static Consumer<? super CharSequence> queryConsumer(@NonNull final SearchView view, final boolean isSubmitted) {
        // The null check runs when the consumer is created, so a null view fails at the call site
        // rather than at the first accept().
        Preconditions.checkNotNull(view, "view == null");
        return new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence queryText) {
                // isSubmitted is captured once, so every accepted value uses the same submit
                // choice.
                view.setQuery(queryText, isSubmitted);
            }
        };
    }

    /**
     * Create an observable of {@linkplain SearchViewQueryTextEvent} which emits whenever the text
     * in the {@code view} changes and when the query is submitted.
     */
    @CheckResult
    @NonNull
    public static Observable<SearchViewQueryTextEvent> queryTextEvents(@NonNull SearchView view) {
        Preconditions.checkNotNull(view, "view == null");
        return new SearchViewQueryTextEventObservable(view);
    }

    /** An observable which emits whenever the text in the {@code view} changes. */
    @CheckResult
    @NonNull
    public static Observable<CharSequence> queryTexts(@NonNull SearchView view) {
        Preconditions.checkNotNull(view, "view == null");
        return new SearchViewQueryTextObservable(view);
    }
}
