/*
 * Three yes/no checks on a Disposable: dispose, retry or skip.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface ReplyFilter {

    boolean shouldDispose(Disposable item);

    boolean shouldRetry(Disposable item);

    boolean shouldSkip(Disposable item);
}
