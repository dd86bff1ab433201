package unnamed;

import android.widget.AbsListView;

import androidx.annotation.NonNull;

/**
 * One scroll callback of a list view: the view, its scroll state and the visible range.
 */
abstract class ComponentBase {

    @NonNull
    static ComponentBase create(AbsListView listView, int scrollState, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        return new AbsListViewScrollEvent(listView, scrollState, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @NonNull
    public abstract AbsListView getView();

    public abstract int getScrollState();

    public abstract int getFirstVisibleItem();

    public abstract int getVisibleItemCount();

    public abstract int getTotalItemCount();
}
