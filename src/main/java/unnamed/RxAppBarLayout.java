package unnamed;

import io.reactivex.Observable;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Static factory methods for creating observables for {@link AppBarLayout}.
 */
public final class RxAppBarLayout {

    /**
     * Static factories only. The constructor throws, so even reflection cannot create an instance.
     */
    private RxAppBarLayout() {
        throw new AssertionError("No instances.");
    }

    /**
     * Create an observable of offset changes for {@code view}.
     */
    @CheckResult @NonNull
    public static Observable<Integer> offsetChanges(@NonNull AppBarLayout view) {
        ObserverValidator.checkNotNull(view, "view == null");
        return new AppBarLayoutOffsetObservable( view);
    }

}
