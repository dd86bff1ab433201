/*
 * Turns a drag forward from the start of a wrapped view into a pull-to-refresh gesture. Subclasses
 * supply the scroll axis, create the wrapped view and report when it sits at its start; the
 * constructor adds that view to fill this layout. onInterceptTouchEvent spots a pull past the
 * touch slop and takes over the gesture. onTouchEvent then scrolls this layout by half the
 * finger's travel and switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH, and lifting the
 * finger either starts a refresh or resets. Both handlers share the motion and state fields, and
 * each state change goes through setState, which reports it to the pull event listener.
 */
package com.welbefen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A layout that holds one refreshable view. Pulling down from the start (when
 * isReadyForPullStart) moves the view; letting go past the threshold starts a refresh, which ends
 * with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only DISABLED and PULL_FROM_END fail permitsPullFromStart; with either of them, both touch
     * handlers return false at once, because only pulls from the start are handled.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of every state change of a pull. */
    public interface e<V extends View> {
        void a(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Pull distance is the finger's distance divided by this. */
    private static final float FRICTION = 2.0f;

    /**
     * Moves RESET → PULL_TO_REFRESH ↔ RELEASE_TO_REFRESH → REFRESHING → RESET here; while
     * refreshing, all touches are ignored.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private e<T> onPullEventListener;
    /**
     * Scaled touch slop in pixels; it is used both to start a drag and as a floor for the refresh
     * threshold.
     */
    private final int touchSlop;
    /**
     * Position along the scroll axis at ACTION_DOWN; the pull offset is measured from it.
     */
    private float initialMotion;
    /**
     * Latest position along the axis; until a drag starts it stays at the down position, so the
     * slop test measures total travel.
     */
    private float lastMotion;
    /**
     * Set by onInterceptTouchEvent when a pull starts; onTouchEvent only scrolls while it is true.
     */
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        // Casting null to AttributeSet selects the (Context, AttributeSet) constructor rather than
        // the Mode one.
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        // The mode is assigned only after that constructor has run, so during construction it is
        // still PULL_FROM_START.
        this(context, (AttributeSet) null);
        this.mode = mode;
    }

    /**
     * Calls the abstract getPullToRefreshScrollDirection and createRefreshableView while a
     * subclass is still being constructed, so their implementations run before the subclass's own
     * field initialisers and must not depend on them.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        // super.addView appends (index -1) the view, stretched to fill this layout; it is the only
        // child added here.
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final void setOnPullEventListener(e<T> listener) {
        this.onPullEventListener = listener;
    }

    /** Ends a refresh: the view goes back to its place. */
    public final void onRefreshComplete() {
        // Does nothing unless a refresh is running, so a stray call during a pull does not snap
        // the view back.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void setState(State newState) {
        state = newState;
        // Only RESET scrolls back to offset 0; other states leave the scroll where the caller put
        // it.
        if (newState == State.RESET) {
            scrollToOffset(0);
        }
        if (onPullEventListener != null) {
            // Every call reports PULL_FROM_START as the direction, since no other direction is
            // handled.
            onPullEventListener.a(this, newState, Mode.PULL_FROM_START);
        }
    }

    /**
     * Distance needed to reach RELEASE_TO_REFRESH: the larger of four touch slops and an eighth of
     * the layout's size along the axis; e.g. slop 8 and height 1600 give max(32, 200) = 200 px.
     */
    private int threshold() {
        int size = getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? getWidth() : getHeight();
        return Math.max(touchSlop * 4, size / 8);
    }

    private float motionOf(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? event.getX() : event.getY();
    }

    private void scrollToOffset(int offset) {
        if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
            scrollTo(offset, 0);
        } else {
            scrollTo(0, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A running refresh blocks new pulls until onRefreshComplete resets the state.
        if (!mode.permitsPullFromStart() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotion = lastMotion = motionOf(event);
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = motionOf(event) - lastMotion;
                // Only a move toward larger x or y past the slop, while the view reports being at
                // its start, begins a drag; lastMotion then jumps to the current position.
                if (diff > touchSlop && isReadyForPullStart()) {
                    lastMotion = motionOf(event);
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mode.permitsPullFromStart() || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture only when the view is at its start, so that later events of
                // the gesture reach this method.
                if (!isReadyForPullStart()) {
                    return false;
                }
                initialMotion = lastMotion = motionOf(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastMotion = motionOf(event);
                // The offset is zero or negative, and scrolling to a negative value shows the
                // content moved forward; e.g. initial 100 and now 300 give min(-200, 0) / 2 =
                // -100, while moving back above 100 clamps the offset to 0.
                int offset = Math.round(Math.min(initialMotion - lastMotion, 0) / FRICTION);
                scrollToOffset(offset);
                // Only a change of state is reported, so the listener hears each crossing of the
                // threshold once.
                State pullState = Math.abs(offset) >= threshold() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                if (pullState != state) {
                    setState(pullState);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                // A refresh starts only past the threshold and when a listener exists; otherwise
                // the view springs back. When a refresh starts, the view is held at the threshold
                // while the listener runs.
                if (state == State.RELEASE_TO_REFRESH && onRefreshListener != null) {
                    setState(State.REFRESHING);
                    scrollToOffset(-threshold());
                    onRefreshListener.onRefresh(this);
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return false;
        }
    }
}
