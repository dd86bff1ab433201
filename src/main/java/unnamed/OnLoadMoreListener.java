package unnamed;

/**
 * Told when the list asks for its next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
