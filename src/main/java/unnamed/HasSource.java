package unnamed;

import io.reactivex.CompletableSource;

/**
 * An operator that exposes the completable source it wraps.
 */
public interface HasSource {

    CompletableSource source();
}
