/*
 * Adds offsets to grid cells so each column takes an equal share of the gaps between columns, and
 * rows after the first get a top gap.
 */
package com.welbefen.kit.ui.appcenter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 宫格条目之间留出相同的间距（不含外边缘）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int space;

    public SpaceItemDecoration(int spanCount, int space) {
        this.spanCount = spanCount;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            // GridLayoutManager's span index wins when present; position modulo spanCount is the
            // fallback.
            column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Each cell gives up space*(spanCount-1)/spanCount in total, which keeps widths equal. For
        // example, with spanCount 4 and space 12, the columns get left/right 0/9, 3/6, 6/3 and
        // 9/0, so each inner gap is 12 and the outer edges get 0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Only items after the first spanCount positions get the top gap, so the first row sits
        // flush with the top.
        if (position >= spanCount) {
            outRect.top = space;
        }
    }
}
