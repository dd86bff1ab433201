/*
 * Lets a content area take part in nested scrolling under an app bar. It finds the innermost
 * scrollable view, moves the content and the floating top and bottom views by an offset, and
 * scrolls that view while a fling animation runs. attachHeaderViews wires the app bar listeners,
 * picks the scroll target and, when floating views are given, replaces rootView with a wrapping
 * FrameLayout. Each touch event refreshes the scroll target and the anchor point in gestureState.
 * canScrollUp and canScrollDown combine that filter with the enableTop and enableBottom flags that
 * onChange sets. onPreFling seeds the value that onAnimationUpdate subtracts from each animated
 * value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import java.util.Collections;
import java.util.LinkedList;

public class NestedScrollHelper
        implements ScrollContent, BooleanPairListener, ValueAnimator.AnimatorUpdateListener {

  /**
   * View translated by {@link #applyOffset(int, int, int)}
   */
  protected View contentView;
  /**
   * Floating view placed above the content, translated by positive offsets.
   */
  protected View topView;
  /**
   * Floating view placed at the bottom of the content, translated by negative offsets.
   */
 protected View bottomView;
  /**
   * Outermost view, replaced by a wrapping frame once floating views are attached
   */
  protected View rootView;

  /**
   * View scrolled by the fling animation
   */
  protected View scrollTarget;
  /**
   * Last animated value applied by onAnimationUpdate. onPreFling seeds it with the fling velocity,
   * so the first update scrolls by the animated value minus that velocity.
   */
  protected int scrollOffset = 0;

  /**
   * Set by onChange. A false value makes canScrollUp (top) or canScrollDown (bottom) return false,
   * whatever the filter says.
   */
  protected boolean enableTop = true;
  protected boolean enableBottom = true;
  /** filter for granting gesture access for specific view(s) in UI */
  protected ChainedViewFilter gestureState = new ChainedViewFilter();

  /**
   * @param root initial root, content and scroll target view
   */
  public NestedScrollHelper(@NonNull View root) {
    rootView = root;
    // The root serves as both content and scroll target until wrapInContainer finds a scrollable
    // view.
    scrollTarget = contentView = root;
  }

  @Override
  public void onChange(boolean top, boolean bottom) {
    enableTop = top;
    enableBottom = bottom;
  }

  @Override
  public void setCallback(ViewFilter filter) {
    if (filter instanceof ChainedViewFilter) {
      // A chained filter replaces the whole state object, so the previous anchor point and clip
      // flag are no longer used. Any other filter becomes the delegate of the existing chain.
      gestureState = (ChainedViewFilter) filter;
    } else {
      gestureState.delegate = filter;
    }
  }

  @Override
  public void setIntercepting(boolean clip) {
    gestureState.clipEnabled = clip;
  }

  @Override
  public void dispatchTouchEvent(MotionEvent event) {
    // coordinates relative to root content
    PointF touch = new PointF(event.getX(), event.getY());
    // Moves the point into root coordinates. For example, a touch at (100, 200) on a root whose
    // left and top are (0, 50) becomes (100, 150).
    touch.offset(-rootView.getLeft(), -rootView.getTop());
    // Runs only once a target other than the root has been chosen, and the previous target is the
    // fallback when no child lies under the point.
    if (scrollTarget != rootView) {
      // reevaluate scroll target
      scrollTarget = findTouchTarget(rootView, touch, scrollTarget);
    }
    // A null anchor tells the filter that the gesture has no inner scroll target.
    if (scrollTarget == rootView) {
      gestureState.anchorPoint = null;
    } else {
      gestureState.anchorPoint = touch;
    }
  }

  @Override
  public ValueAnimator.AnimatorUpdateListener onPreFling(int velocity) {
    // No fling happens with no target or zero velocity, or when the target cannot move further: a
    // negative velocity needs room to scroll down, and a positive one needs room to scroll up.
    if (scrollTarget == null
        || velocity == 0
        || ((velocity < 0 && !ScrollChildFinder.canScrollDown(scrollTarget))
            || (velocity > 0 && !ScrollChildFinder.canScrollUp(scrollTarget)))) {
      return null;
    }

    // Stored as the baseline that onAnimationUpdate subtracts from the first animated value.
    scrollOffset = velocity;
    return this;
  }

  /**
   * Translates the content, the optional children with the given ids and the floating top and
   * bottom views by the given offset.
   */
  @Override
  public void applyOffset(int offset, int topScrollChild, int bottomScrollChild) {
    // A positive offset moves the top child and topView, and a negative one moves the bottom child
    // and bottomView. The content moves only when no matching child took the offset. For example,
    // offset 30 with a top child found gives that child 30, contentView 0, topView 30 and
    // bottomView 0.
    boolean moveTop = false;
    boolean moveBottom = false;
    if (topScrollChild != -1) {
      View finger = contentView.findViewById(topScrollChild);
      if (finger != null) {
        if (offset > 0) {
          moveTop = true;
          finger.setTranslationY(offset);
        } else if (finger.getTranslationY() > 0) {
          finger.setTranslationY(0);
        }
      }
    }
    if (bottomScrollChild != -1) {
      View finger = contentView.findViewById(bottomScrollChild);
      if (finger != null) {
        if (offset < 0) {
          moveBottom = true;
          finger.setTranslationY(offset);
          // The content is reset here because the later block that sets its translation is skipped
          // when moveBottom is true.
          contentView.setTranslationY(0);
        } else {
          if (finger.getTranslationY() < 0) {
            finger.setTranslationY(0);
          }
        }
      }
    }
    if (!moveBottom) {
      if (moveTop) {
        contentView.setTranslationY(0);
      } else {
        contentView.setTranslationY(offset);
      }
    }
    if (topView != null) {
      // Clamped so that topView follows only positive offsets and bottomView follows only negative
      // ones.
      topView.setTranslationY(Math.max(0, offset));
    }
    if (bottomView != null) {
      bottomView.setTranslationY(Math.min(0, offset));
    }
  }

  @Override
  public boolean canScrollDown() {
    // Scrolling down checks acceptsTouch, while scrolling up checks acceptsFocus on the root.
    return enableBottom && gestureState.acceptsTouch(rootView);
  }

  @NonNull
  @Override
  public View getView() {
    return rootView;
  }

  @Override
  public void attachHeaderViews(AppBarController appBar, View top, View bottom) {
    // Runs against the original root before any wrapping, so the listeners and the scroll target
    // come from the original content.
    wrapInContainer(rootView, appBar);
    if (top != null || bottom != null) {
      topView = top;
      bottomView = bottom;
      // wrap the root view in a frame that also holds the floating views
      ViewGroup parent = new FrameLayout(rootView.getContext());

      // The wrapper takes the root's index and layout params in the host layout, and the root
      // fills the wrapper, so the wrapper sits in the root's former slot.
      int rootIndex = appBar.getHost().getLayout().indexOfChild(rootView);
      appBar.getHost().getLayout().removeView(rootView);
      ViewGroup.LayoutParams layout = rootView.getLayoutParams();
      parent.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      appBar.getHost().getLayout().addView(parent, rootIndex, layout);
      rootView = parent;

      if (top != null) {
        top.setClickable(true);
        ViewGroup.LayoutParams layoutTop = top.getLayoutParams();
        ViewGroup topParent = (ViewGroup) top.getParent();

        int index = topParent.indexOfChild(top);
        topParent.removeView(top);
        // The Space placeholder gets the view's measured height, so the old parent keeps room for
        // the view while it floats in the wrapper.
        layoutTop.height = ViewScrollUtils.measureViewHeight(top);
        // a space keeps the floating view's place in its old parent
        View emptyView = new Space(rootView.getContext());
        topParent.addView(emptyView, index, layoutTop);

        parent.addView(top);
      }
      if (bottom != null) {
        bottom.setClickable(true);
        ViewGroup.LayoutParams layout2 = bottom.getLayoutParams();
        ViewGroup bottomParent = (ViewGroup) bottom.getParent();
        int index = bottomParent.indexOfChild(bottom);
        bottomParent.removeView(bottom);
        // The frame params are copied before the height is overwritten. The floating bottom view
        // therefore keeps its original height and is pinned to the bottom by gravity.
        FrameLayout.LayoutParams fullFrame = new FrameLayout.LayoutParams(layout2);
        layout2.height = ViewScrollUtils.measureViewHeight(bottom);
        View emptyView = new Space(rootView.getContext());
        bottomParent.addView(emptyView, index, layout2);
        fullFrame.gravity = Gravity.BOTTOM;
        parent.addView(bottom, fullFrame);
      }
    }
  }

  @NonNull
  @Override
  public View getScrollTarget() {
    return scrollTarget;
  }

  @Override
  public boolean canScrollUp() {
    return enableTop && gestureState.acceptsFocus(rootView);
  }

  protected void wrapInContainer(View view, AppBarController titleBar) {
    boolean isInEditMode = rootView.isInEditMode();
    boolean isTopDirect = true;
    View scrollable;
    View topmost = null;

    // descend while the found view is only a nested scrolling parent
    do {
      // The first pass may return the view itself, and later passes search only below the last
      // result, so each step goes one scrollable level deeper.
      scrollable = findScrollableView(view, isTopDirect);
      isTopDirect = false;
      // When nothing scrollable lies below, findScrollableView returns its own root, which equals
      // topmost, and the loop stops.
      if (scrollable == topmost) {
        break;
      }
      view = scrollable;

      // In edit mode, listener setup is skipped but the scroll target is still found.
      if (!isInEditMode) {
        CoordinatorLayoutHelper.setupAppBarListener(scrollable, titleBar, this);
      }
      topmost = scrollable;
    } while (topmost == null || (topmost instanceof NestedScrollingParent
        && !(topmost instanceof NestedScrollingChild)));

    if (topmost != null) {
      this.scrollTarget = topmost;
    }
  }

  /** Finds the innermost child under the point, or returns the fallback. */
  protected View findTouchTarget(View current, PointF point, View fallback) {
    View target;
    if (current instanceof ViewGroup && point != null) {
      ViewGroup group = ((ViewGroup) current);
      int count = group.getChildCount();
      PointF dummy = new PointF();
      // Children are scanned from last to first, so the last-added child under the point wins.
      for (int i = count; i > 0; i--) {
        View child = group.getChildAt(i - 1);
        if (ScrollChildFinder.isPointInChild(group, child, point.x, point.y, dummy)) {
          target = child;
          // stop scanning -> we have found the top most child
          if (target instanceof ViewPager || !ViewScrollUtils.isScrollableView(target)) {
            point.offset(dummy.x, dummy.y);
            target = findTouchTarget(target, point, fallback);
            point.offset(-dummy.x, -dummy.y);
          }
          return target;
        }
      }
    }
    return fallback;
  }

  /**
   * Breadth-first search for the first scrollable view below root; root itself counts only if
   * includeRoot is set. Returns root if none is found.
   */
  protected View findScrollableView(View root, boolean includeRoot) {
    LinkedList<View> queue =
        new LinkedList<>(Collections.singletonList(root));
    View view = null;

    while (!queue.isEmpty() && view == null) {
      View c = queue.poll();
      if (c == null) {
        continue;
      }
      // A scrollable view ends the search without its children being queued, and with includeRoot
      // false the root is always expanded instead.
      if ((c != root || includeRoot) && ViewScrollUtils.isScrollableView(c)) {
        view = c;
      } else if (c instanceof ViewGroup) {
        ViewGroup parent = (ViewGroup) c;
        for (int j = 0; j < parent.getChildCount(); j++) {
          queue.add(parent.getChildAt(j));
        }
      }
    }

    if (view != null) {
      return view;
    }
    return root;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Each frame scrolls by the change since the previous frame. For example, values 1200 then
    // 1150 scroll by -50.
    int cur = (int) animation.getAnimatedValue();
    try {
      // List views scroll through scrollListBy instead of scrollBy.
      if (scrollTarget instanceof AbsListView) {
        ViewScrollUtils.scrollListBy((AbsListView) scrollTarget, cur - scrollOffset);
      } else {
        scrollTarget.scrollBy(0, cur - scrollOffset);
      }
    } catch (Throwable ignored) {
    }
    // Advanced even when scrolling threw, so the next frame applies only its own step.
    scrollOffset = cur;
  }
}
