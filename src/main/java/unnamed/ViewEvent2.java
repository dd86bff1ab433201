package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * An event about a child view of a view group: the group and the child.
 */
public abstract class ViewEvent2 {

    ViewEvent2() {
    }

    /** The view group the child belongs to. */
    @NonNull
    public abstract ViewGroup getContainer();

    /** The child view the event is about. */
    @NonNull
    public abstract View getView();
}
