/*
 * Holds one RecyclerView together with its horizontal and vertical scroll amounts as immutable
 * fields. The constructor is private, so create is the only way to build an instance.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll of a RecyclerView, by dx and dy pixels.
 */
public final class RecyclerViewScrollEvent {
    private final RecyclerView view;
    private final int dx;
    private final int dy;

    private RecyclerViewScrollEvent(RecyclerView view, int dx, int dy) {
        this.view = view;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * Passes the view and both deltas through unchanged; it checks nothing.
     */
    @NonNull
    public static RecyclerViewScrollEvent create(@NonNull RecyclerView view, int dx, int dy) {
        return new RecyclerViewScrollEvent(view, dx, dy);
    }

    @NonNull
    public RecyclerView view() {
        return view;
    }

    public int dx() {
        return dx;
    }

    public int dy() {
        return dy;
    }
}
