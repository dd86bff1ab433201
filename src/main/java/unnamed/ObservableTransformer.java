/*
 * Contract for a function that turns an Observable of one element type into an ObservableSource of
 * another, for reuse in operator chains.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

public interface ObservableTransformer<Upstream, Downstream> {

    @NonNull
    ObservableSource<Downstream> apply(@NonNull Observable<Upstream> upstream);
}
