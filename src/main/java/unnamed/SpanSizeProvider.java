package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Provides the span size of each item.
 */
public interface SpanSizeProvider {
    /**
     * Returns how many of spanCount columns the item at childPosition takes.
     */
    int getSpanSize(@NonNull GridLayoutManager gridLayoutManager, int spanCount, int childPosition);
}
