/*
 * Immutable value created from a ViewGroup and one child View through a static factory that builds
 * an AutoValue-generated subclass.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ChildViewEvent extends ViewEvent2 {
    /**
     * Package-private, so only code in this package can subclass.
     */
    ChildViewEvent() {
    }

    @CheckResult
    @NonNull
    public static ChildViewEvent create(@NonNull ViewGroup view, @NonNull View child) {
        return new AutoValue_ChildViewEvent(view, child);
    }
}
