package com.welbefen.kit.internal.common.view.cal;

/**
 * Receives the pull-to-refresh and load-more requests of an XListView.
 */
public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
