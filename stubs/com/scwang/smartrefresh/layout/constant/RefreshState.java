/* Stand-in for SmartRefreshLayout 1.x (not served): a frame around the content that calls the refresh listener on a pull down at the top and the load-more listener on a pull up at the bottom. */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, ReleaseToRefresh, ReleaseToLoad, Refreshing, Loading, RefreshFinish, LoadFinish
}
