/*
 * Walks a view tree toward the innermost visible child under a point, shifting the point into each
 * child's coordinates and back. Both ...At methods return false once a visible view on that path
 * can still scroll their way or a hit child is tagged fixed.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class ScrollChildFinder {

    public static boolean canScrollDownAt(@NonNull View view, PointF point, boolean searchChild) {
        boolean canScrollDown = canScrollDown(view);
        // An invisible view that can scroll does not stop the walk.
        if (canScrollDown && view.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup) || point == null || ViewUtils.shouldSkipChildren(view)) {
            // At a leaf, or where children are skipped, true if searchChild is set or the view can
            // scroll up.
            return searchChild || canScrollUp(view);
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        PointF outOffset = new PointF();
        // Children are tried from index 0 upward and only the first hit is descended into.
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (isPointInChild(viewGroup, childView, point.x, point.y, outOffset)) {
                if ("fixed".equals(childView.getTag())) {
                    return false;
                }
                // Shifted into the child's space for the recursive call and shifted back, leaving
                // the caller's PointF unchanged.
                point.offset(outOffset.x, outOffset.y);
                boolean canScroll = canScrollDownAt(childView, point, searchChild);
                point.offset(-outOffset.x, -outOffset.y);
                return canScroll;
            }
        }
        if (searchChild || canScrollUp(view)) {
            return true;
        }
        return false;
    }

    public static boolean canScrollUpAt(@NonNull View view, PointF point) {
        if (canScrollUp(view) && view.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup) || point == null) {
            // Unlike canScrollDownAt, a leaf or null point is always true here.
            return true;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        PointF outOffset = new PointF();
        while (childCount > 0) {
            View childView = viewGroup.getChildAt(childCount - 1);
            if (isPointInChild(viewGroup, childView, point.x, point.y, outOffset)) {
                if ("fixed".equals(childView.getTag())) {
                    return false;
                }
                point.offset(outOffset.x, outOffset.y);
                boolean canScroll = canScrollUpAt(childView, point);
                point.offset(-outOffset.x, -outOffset.y);
                return canScroll;
            }
            childCount--;
        }
        return true;
    }

    public static boolean canScrollDown(@NonNull View view) {
        return view.canScrollVertically(1);
    }

    public static boolean canScrollUp(@NonNull View view) {
        return view.canScrollVertically(-1);
    }

    public static boolean isPointInChild(@NonNull View parent, @NonNull View child, float x, float y, PointF outOffset) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        float[] position = {x, y};
        // With x=50, parent scrollX=10 and child left=40, the local x is 20 and outOffset.x
        // becomes -30.
        position[0] += parent.getScrollX() - child.getLeft();
        position[1] += parent.getScrollY() - child.getTop();

        // Half-open bounds: a point exactly at the child's width or height misses.
        boolean result = position[0] >= 0
                && position[1] >= 0
                && position[0] < child.getWidth()
                && position[1] < child.getHeight();
        if (result && outOffset != null) {
            outOffset.set(position[0] - x, position[1] - y);
        }
        return result;
    }
}
