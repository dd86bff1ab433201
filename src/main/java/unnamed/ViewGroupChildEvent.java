package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

/** Holder for the child view event. */
@AutoValue
public abstract class ViewGroupChildEvent extends ViewEvent2 {
    /**
     * Package-private, so instances come only from create or the generated
     * AutoValue_ViewGroupChildEvent.
     */
    ViewGroupChildEvent() {
    }

    /**
     * The returned event is the whole point of the call, so lint flags a discarded result.
     */
    @CheckResult
    @NonNull
    public static ViewGroupChildEvent create(@NonNull ViewGroup parentView, @NonNull View child) {
        return new AutoValue_ViewGroupChildEvent(parentView, child);
    }
}
