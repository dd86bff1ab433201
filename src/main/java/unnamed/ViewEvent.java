package unnamed;

import android.view.View;

/**
 * One layout change of a view: its new bounds and the bounds it had before.
 */
public abstract class ViewEvent {

    ViewEvent() {
    }

    public static ViewEvent create(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
        return new ViewLayoutChangeEventData(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public abstract View view();

    public abstract int left();

    public abstract int top();

    public abstract int right();

    public abstract int bottom();

    public abstract int oldLeft();

    public abstract int oldTop();

    public abstract int oldRight();

    public abstract int oldBottom();
}
