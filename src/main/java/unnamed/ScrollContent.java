package unnamed;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * The scrolling content of a refresh layout: how it is moved, whether it can scroll further, and
 * which view receives the scroll.
 */
public interface ScrollContent {
    void setCallback(ViewFilter filter);

    void setIntercepting(boolean clip);

    void dispatchTouchEvent(MotionEvent event);

    ValueAnimator.AnimatorUpdateListener onPreFling(int velocity);

    void applyOffset(int offset, int topScrollChild, int bottomScrollChild);

    boolean canScrollDown();

    boolean canScrollUp();

    View getView();

    void attachHeaderViews(AppBarController appBar, View top, View bottom);

    View getScrollTarget();
}
