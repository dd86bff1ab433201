package unnamed;

import androidx.annotation.NonNull;

/**
 * Told when the refresh layout asks for the next page.
 */
public interface LoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
