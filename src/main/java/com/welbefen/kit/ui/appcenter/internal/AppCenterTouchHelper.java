/*
 * An ItemTouchHelper whose drag and swipe can be switched on or off at runtime by forwarding to
 * the TouchCallback it was built with.
 */
package com.welbefen.kit.ui.appcenter.internal;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AppCenterTouchHelper extends ItemTouchHelper {
    private TouchCallback callback;

    public AppCenterTouchHelper(TouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setEnableDrag(boolean enable) {
        callback.setEnableDrag(enable);
    }

    public void setEnableSwipe(boolean enable) {
        callback.setEnableSwipe(enable);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        super.startDrag(viewHolder);
    }

}
