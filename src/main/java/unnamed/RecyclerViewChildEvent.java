package unnamed;

import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.auto.value.AutoValue;

/**
 * Event holding a {@link RecyclerView} and one of its child views.
 */
@AutoValue
public abstract class RecyclerViewChildEvent extends RecyclerHolder {
    @CheckResult
    @NonNull
    public static RecyclerViewChildEvent of(@NonNull RecyclerView view, @NonNull View child) {
        // AutoValue generates this subclass with value-based equals, hashCode and toString.
        return new AutoValue_RecyclerViewChildEvent(child, view);
    }

    /**
     * Package-private, so only classes in this package, including the generated one, can extend
     * it.
     */
    RecyclerViewChildEvent() {
    }
}
