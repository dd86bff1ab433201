package com.welbefen.kit.ui.appcenter.internal;

/**
 * 拖动与滑动条目的回调
 */
public interface OnItemTouchCallbackListener {

    /**
     * 拖动条目从fromPosition到toPosition
     */
    boolean onMove(int fromPosition, int toPosition);

    /**
     * 滑动条目
     */
    void onSwiped(int adapterPosition);
}
