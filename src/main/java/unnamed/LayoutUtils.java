/*
 * Small helpers for view geometry and in-place list reordering.
 */
package unnamed;

import android.view.View;

import java.util.List;

public class LayoutUtils {

    public static float getHalfHeight(View mView) {
        int hei = mView.getBottom() - mView.getTop();
        // The int division truncates before the float conversion, so a height of 7 gives 3.0, not
        // 3.5.
        return Math.abs(hei / 2);

    }
    public static float getHalfWidth(View mView) {
        int hei = mView.getRight() - mView.getLeft();
        return Math.abs(hei / 2);
    }

    public static void swap(List list, int i, int pos) {
        final Object tempI = list.get(i);
        list.set(i, list.get(pos));
        list.set(pos, tempI);
    }

    public static void move(List list, int from, int to) {
        // The element is removed first, so to is read against the shortened list. In [a,b,c],
        // move(0,2) gives [b,c,a].
        list.add(to, list.remove(from));
    }
}
