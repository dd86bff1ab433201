/*
 * An ItemTouchHelper callback that turns drag and swipe gestures on RecyclerView items into
 * position events for a listener. The allowed directions follow the layout manager: grids drag in
 * all four directions and never swipe, while linear lists drag along their axis and swipe across
 * it. Both gestures stay off until setEnableDrag and setEnableSwipe turn them on. The callback
 * never moves or removes items itself; that is left to the listener.
 */
package com.welbefen.kit.ui.appcenter.internal;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使用 RecyclerView 实现可以这么来：通过 ItemTouchHelper 类辅助你实现长按拖拽及滑动删除功能，你所需要做的只是创建一个
 * ItemTouchHelper.Callback 回调 ，然后将 ItemTouchHelper 附加到 RecyclerView 上。
 *
 */

public class TouchCallback extends ItemTouchHelper.Callback {
    /**
     * Both flags default to false, so the helper ignores long-press drags and swipes until the
     * setters are called.
     */
    private boolean isEnableSwipe;
    private boolean isEnableDrag;
    private OnItemTouchCallbackListener callbackListener;

    public TouchCallback(OnItemTouchCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的 RecyclerView 只存在UP和DOWN，如果是网格类RecyclerView 则还应该多有LEFT和RIGHT
     *
     * @param recyclerView
     *            recyclerView object
     * @param viewHolder
     *            viewHolder object
     * @return flag
     */

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The grid check must come first, because GridLayoutManager is a subclass of
        // LinearLayoutManager and would otherwise be caught by the linear branch.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int orientation = linearLayoutManager.getOrientation();

            int dragFlags = 0;
            int swipeFlags = 0;

            // A horizontal list drags left and right and swipes up and down; a vertical list is
            // the reverse.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }

            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no movement flags, so its items can be neither dragged nor
        // swiped.
        return 0;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isEnableSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isEnableDrag;
    }

    /**
     * 当用户拖动某个条目在拖动过程中 使其位置发生改变的时候会回调这个方法
     *
     * @param recyclerView
     *            recyclerView object
     * @param source
     *            source
     * @param target
     *            target
     * @return return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener receives the adapter positions of the dragged item and the target, and the
        // reordering is up to it. Returning false means ItemTouchHelper does not follow up with
        // onMoved.
        if (callbackListener != null) {
            callbackListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    /**
     * 当用户滑动某个条目后，会回调这个方法，重点是 viewHolder.getAdapterPosition()
     * 这个参数的用法，这是存放滑动条目的位置，它的值将是列表中第一个条目的索引位置，然后逐一增加1。
     *
     * @param viewHolder
     *            viewHolder object
     * @param direction
     *            direction
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (callbackListener != null) {
            // Only the swiped item's adapter position is passed on; the direction is ignored, and
            // removing the item is left to the listener.
            callbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    public void setEnableDrag(boolean isEnableDrag) {
        this.isEnableDrag = isEnableDrag;
    }

    public void setEnableSwipe(boolean isEnableSwipe) {
        this.isEnableSwipe = isEnableSwipe;
    }
}
