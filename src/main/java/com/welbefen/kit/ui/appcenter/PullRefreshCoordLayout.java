/*
 * Wraps an MXCategoryTabAllAppView in the pull-to-refresh base so the all-apps view can be pulled
 * down to refresh. The base class gets the inner view through createRefreshableView, which stores
 * it in the field that the other methods forward to. Until that field is set, the forwarding
 * methods do nothing, and loadAllApps reports an error to its callback instead.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.pulltorefresh.library.PullToRefreshBase;

public class PullRefreshCoordLayout
        extends PullToRefreshBase<MXCategoryTabAllAppView> {

    private MXCategoryTabAllAppView categoryTabAllAppView;

    public PullRefreshCoordLayout(Context context) {
        super(context);
    }

    public PullRefreshCoordLayout(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Returning false means a pull from the end never starts, so only pull-down refresh is
     * possible.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        return false;
    }

    public PullRefreshCoordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MXCategoryTabAllAppView createRefreshableView(
            Context context, AttributeSet attrs) {
        categoryTabAllAppView = new MXCategoryTabAllAppView(context, attrs);
        return categoryTabAllAppView;
    }

    @Override
    protected boolean isReadyForPullStart() {

        // Pull-down begins only when the view is scrolled to the top and its vertical offset is
        // zero or more; a negative offset such as -40 blocks the pull.
        boolean isTopScroller = categoryTabAllAppView.getScrollY() == 0;

        boolean appbarExpanded = categoryTabAllAppView.getVerticalOffset() >= 0;

        return isTopScroller && appbarExpanded;
    }

    public void loadAllApps(boolean refresh, MXCommonCallBack callBack) {
        if (categoryTabAllAppView == null) {
            if (callBack != null) {
                callBack.mxError(null);
            }
            return;
        }
        categoryTabAllAppView.loadAllApps(refresh, callBack);
    }

    public MXCategoryTabAllAppView getCategoryTabAllAppView() {
        return categoryTabAllAppView;
    }

    public void setFragmentContentMinHeight(int containerHeight) {
        if (categoryTabAllAppView == null) {
            return;
        }
        categoryTabAllAppView.setFragmentContentMinHeight(containerHeight);
    }

    public void addExtendView(View extendView) {
        if (categoryTabAllAppView == null) {
            return;
        }
        categoryTabAllAppView.addExtendView(extendView);
    }

    public void removeExtendView(View extendView) {
        if (categoryTabAllAppView == null) {
            return;
        }
        categoryTabAllAppView.removeExtendView(extendView);
    }

}
