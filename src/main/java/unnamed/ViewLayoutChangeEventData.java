/*
 * Immutable record of a view's layout change: the view plus its new and old left, top, right and
 * bottom, exposed through the ViewEvent accessors. equals, hashCode and toString are built from
 * all nine values, so two events with the same view and bounds compare equal.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

final class ViewLayoutChangeEventData extends ViewEvent {
    private final View view;

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int oldLeft;
    private final int oldTop;
    private final int oldRight;
    private final int oldBottom;

    ViewLayoutChangeEventData(
            View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The view is the only checked argument; a null fails here, so the @NonNull on view()
        // holds.
        if (view == null) {
            throw new NullPointerException("Null view");
        }
        this.view = view;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.oldLeft = oldLeft;
        this.oldTop = oldTop;
        this.oldRight = oldRight;
        this.oldBottom = oldBottom;
    }

    @Override
    public int bottom() {
        return bottom;
    }

    @Override
    public int left() {
        return left;
    }

    @Override
    public int oldBottom() {
        return oldBottom;
    }

    @Override
    public int oldLeft() {
        return oldLeft;
    }

    @Override
    public int oldRight() {
        return oldRight;
    }

    @Override
    public int oldTop() {
        return oldTop;
    }

    @Override
    public int right() {
        return right;
    }

    @Override
    public int top() {
        return top;
    }

    @NonNull
    @Override
    public View view() {
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ViewEvent, not only this class, and compares through its accessors; the view
        // uses equals, the coordinates ==.
        if (o instanceof ViewEvent) {
            ViewEvent that = (ViewEvent) o;
            return (this.view.equals(that.view())) &&
                    (this.left == that.left()) &&
                    (this.top == that.top()) &&
                    (this.right == that.right()) &&
                    (this.bottom == that.bottom()) &&
                    (this.oldLeft == that.oldLeft()) &&
                    (this.oldTop == that.oldTop()) &&
                    (this.oldRight == that.oldRight()) &&
                    (this.oldBottom == that.oldBottom());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 then XORs the next value, in equals order, with int
        // overflow wrapping. With only the view hash v, after the first step h is 1000003 ^ v;
        // later fields are mixed the same way, so swapped values such as left and top usually hash
        // differently.
        int h = 1;
        h *= 1000003;
        h ^= view.hashCode();
        h *= 1000003;
        h ^= left;
        h *= 1000003;
        h ^= top;
        h *= 1000003;
        h ^= right;
        h *= 1000003;
        h ^= bottom;
        h *= 1000003;
        h ^= oldLeft;
        h *= 1000003;
        h ^= oldTop;
        h *= 1000003;
        h ^= oldRight;
        h *= 1000003;
        h ^= oldBottom;
        return h;
    }

    @Override
    public String toString() {
        // The label reads ViewLayoutChangeEvent, without the Data suffix.
        return "ViewLayoutChangeEvent{"
                + "view=" + view
                + ", left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + ", oldLeft=" + oldLeft
                + ", oldTop=" + oldTop
                + ", oldRight=" + oldRight
                + ", oldBottom=" + oldBottom
                + "}";
    }
}
