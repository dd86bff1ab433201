/*
 * Static factory for observables of a ViewGroup's hierarchy changes; the private constructor
 * throws, so the class is never instantiated.
 */
package unnamed;

import io.reactivex.Observable;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

public final class RxViewGroup {
    private RxViewGroup() {
        throw new AssertionError("No instances.");
    }

    @CheckResult @NonNull
    public static Observable<ViewEvent2> hierarchyChangeEvents(@NonNull ViewGroup viewGroup) {
        ObserverValidator.requireNonNull(viewGroup, "viewGroup == null");
        return new HierarchyChangeObservable(viewGroup);
    }
}
