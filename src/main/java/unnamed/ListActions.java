/*
 * Declares refresh, remove-at-position and clear callbacks plus a NaviInfo2 data-source getter.
 */
package unnamed;

public abstract interface ListActions {

    void onRefresh();

    void onItemRemoved(int position);

    void onClear();

    NaviInfo2 getDataSource();
}
