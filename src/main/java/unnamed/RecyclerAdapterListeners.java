/*
 * Declares setters for item click, item long-click, child click, child long-click and grid
 * span-size callbacks; every parameter is @Nullable.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface RecyclerAdapterListeners {

    void setOnItemClickListener(@Nullable RecyclerItemClickListener listener);

    void setOnItemLongClickListener(@Nullable OnItemLongClickListener listener);

    void setOnItemChildClickListener(@Nullable ItemChildClickListener listener);

    void setOnItemChildLongClickListener(@Nullable ItemChildLongClickListener listener);

    void setGridSpanSizeLookup(@Nullable SpanSizeProvider provider);
}
