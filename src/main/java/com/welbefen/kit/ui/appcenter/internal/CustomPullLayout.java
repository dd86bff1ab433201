/*
 * Implements pull-to-refresh over two children: the first is a header placed above the top edge
 * and the second is the content. onInterceptTouchEvent claims downward vertical drags when pulling
 * is enabled and the content sits at its top. onTouchEvent then scrolls the whole layout by half
 * the finger movement through moveView, which flips the arrow between the normal and ready states
 * as the pull crosses the header height. On release, the layout either springs back or settles at
 * the header height and fires the refresh listener. Scroller animations run through computeScroll,
 * and stopRefresh ends the refreshing state, during which every touch is intercepted.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.third.grid.DynamicGridView;
import com.welbefen.kit.ui.RootActivity;

public class CustomPullLayout extends RelativeLayout {

	/**
	 * Finger movement is halved before scrolling, so a 100 px drag moves the layout by 50 px.
	 */
	private static final float SCROLL_RATIO = 0.5f;
	public final static int STATE_NORMAL = 0;
	// ready to refresh
	public final static int STATE_READY = 1;
	// is refreshing
	public final static int STATE_REFRESHING = 2;
	/**
	 * Arrow flip duration in milliseconds, shared by both rotations.
	 */
	private final int ROTATE_ANIM_DURATION = 180;
	private TextView mHintTextView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mRefreshTimeTextView;
	RootActivity rootActivity;
	private Rect refreshRect = new Rect();
	private Rect contentRect = new Rect();
	private ViewGroup refreshView;
	private ViewGroup contentView;
	private DynamicGridView gridView;
	private Point mTouchPoint = new Point();
	private int mState = STATE_NORMAL;
	private int mTouchSlop;
	/**
	 * True while the arrow shows the normal (down) state, so moveView may flip it up. It starts
	 * false, so the first pull below the threshold runs arowDown once to set up the arrow.
	 */
	private boolean isReadyRefresh;
	private Scroller mScroller;
	private boolean pullRefreshAble;
	private Context mContext;
	/**
	 * Header height captured in onLayout; it is both the pull threshold and the scroll offset held
	 * while refreshing.
	 */
	private int refreshHeight = 0;
	private int contentHeight = 0;

	public CustomPullLayout(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomPullLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomPullLayout(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * Rotates the arrow 180 to 360 degrees and shows the normal hint. Setting isReadyRefresh lets
	 * the next threshold crossing call arrowUp.
	 */
	private void arowDown() {
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mArrowImageView.startAnimation(mRotateDownAnim);
		mHintTextView.setText(R.string.mx_xlistview_header_hint_normal);
		isReadyRefresh = true;
		mState = STATE_NORMAL;
	}

	/**
	 * STATE_READY is what makes a release in onTouchEvent start a refresh rather than spring back.
	 */
	private void arrowUp() {
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mArrowImageView.startAnimation(mRotateUpAnim);
		mHintTextView.setText(R.string.mx_xlistview_header_hint_ready);
		isReadyRefresh = false;
		mState = STATE_READY;
	}

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private int getContentViewHeight() {
		return contentView.getMeasuredHeight();
	}

	private int getRefreshViewHeight() {
		return refreshView.getMeasuredHeight();
	}

	/**
	 * Checks the content view's own scroll offset, not the layout's; a pull may only start when it
	 * is zero or less.
	 */
	private boolean getTopPosition() {
		return contentView.getScrollY() <= 0 ? true : false;
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mContext = context;
	}

	/**
	 * A negative dy pulls further down. If the layout is below its origin, or this step would
	 * carry it past 0, it snaps to 0 instead; for example scrollY -30 with dy 40 gives 10, so it
	 * snaps. The threshold test reads scrollY before dy is applied, so the state change lags by
	 * one move.
	 */
	private void moveView(int dy) {
		if (!((getScrollY() <= 0) && (dy + getScrollY()) <= 0)) {
			scrollTo(0, 0);
			return;
		}
		// 到達閥值，切換狀態
		if (getScrollY() < 0 && Math.abs(getScrollY()) > refreshHeight) {
			if (isReadyRefresh) {
				arrowUp();
			}
		} else {
			if (!isReadyRefresh && mState != STATE_REFRESHING) {
				arowDown();
			}
		}
		scrollBy(0, dy);
	}

	/**
	 * The static arrow is replaced by the spinning progress bar; clearing the animation drops the
	 * fill-after rotation.
	 */
	private void refreshing() {
		mArrowImageView.clearAnimation();
		mArrowImageView.invalidate();
		mArrowImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mState = STATE_REFRESHING;
	}

	/**
	 * Animates from the current scroll by value pixels; postInvalidate triggers computeScroll,
	 * which drives the frames.
	 */
	private void restView(int value) {
		mScroller.startScroll(0, getScrollY(), 0, value);
		postInvalidate();
	}

	private void returnView() {
		// Scrolling by -scrollY ends at 0; for example scrollY -80 animates by +80.
		restView(-getScrollY());
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Returns true until the scroller finishes, so each frame applies the next offset and
		// requests another draw.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	public boolean isPullRefreshAble() {
		return pullRefreshAble;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 2) {
			throw new RuntimeException("子孩子只能有两个");
		}
		// The header must be child 0 and the content child 1; the arrow, hint, spinner and time
		// views are looked up inside the header.
		refreshView = (ViewGroup) getChildAt(0);
		contentView = (ViewGroup) getChildAt(1);
		// Can be null when the content has no such grid; onInterceptTouchEvent allows for that.
		gridView = contentView.findViewById(R.id.mx_gridview);
		mArrowImageView = (ImageView) refreshView.findViewById(R.id.default_ptr_flip);
		mHintTextView = (TextView) refreshView.findViewById(R.id.refresh_tip);
		mProgressBar = (ProgressBar) refreshView.findViewById(R.id.default_ptr_rotate);
		mRefreshTimeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);
		// Both rotations pivot on the arrow's centre, and fill-after keeps the final angle between
		// flips.
		mRotateUpAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every gesture is taken from the content so onTouchEvent can manage the
		// held header.
		if (mState == STATE_REFRESHING) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			mTouchPoint.set((int) event.getX(), (int) event.getY());
			refreshRect.set(refreshView.getLeft(), refreshView.getTop(), refreshView.getRight(), refreshView.getBottom());
			contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
			        contentView.getBottom());
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int dx = x - mTouchPoint.x;
			int dy = y - mTouchPoint.y;
			// The move must be mostly vertical and must not be an item drag in the grid. It must
			// also point downward beyond the touch slop, with pulling enabled and the content at
			// its top.
			if (Math.abs(dx) <= Math.abs(dy) && (gridView == null || !gridView.isDragging())) {
				if (pullRefreshAble && (dy) > 0 && Math.abs(dy) > mTouchSlop && getTopPosition()) {
					event.setAction(MotionEvent.ACTION_DOWN);
					// Returning true routes the rest of the gesture to onTouchEvent.
					return true;
				}
			}

			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header sits at negative top, from -refreshHeight to 0, so it shows only when the
		// layout scrolls negative. The content gets its own measured height from the top.
		refreshHeight = getRefreshViewHeight();
		contentHeight = getContentViewHeight();
		refreshView.layout(0, -refreshHeight, r - l, 0);
		contentView.layout(0, 0, r - l, contentHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// The context must be a RootActivity. Orientation stays locked for the drag and is
			// restored on release.
			rootActivity = (RootActivity) mContext;
			rootActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			mTouchPoint.set((int) event.getX(), (int) event.getY());
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// mTouchPoint is updated after every move, so dy is the step since the last event. For
			// example, a 20 px downward step gives moveView(-10).
			int dy = (int) (event.getY() - mTouchPoint.y);
			if (getTopPosition() && getScrollY() <= 0) {
				moveView((int) (-dy * SCROLL_RATIO));
			}
			mTouchPoint.set((int) event.getX(), (int) event.getY());
		}
			break;
		// Handles release and cancel. With refreshHeight 100: refreshing at -150 settles back to
		// -100. Refreshing at -60 is left as it is. Otherwise, -60 springs back to 0. READY at
		// -120 settles at -100 and starts the refresh, while NORMAL at -120 springs back.
		default: {
			rootActivity = (RootActivity) mContext;
			WindowUtils.setScreenOrientation(rootActivity);
			int sy = getScrollY();
			if (mState == STATE_REFRESHING && sy < 0 && Math.abs(sy) > refreshHeight) {
				int i = -getScrollY() - refreshHeight;
				restView(i);
				break;
			} else if (mState == STATE_REFRESHING && sy < 0 && Math.abs(sy) < refreshHeight) {
				break;
			} else if (sy < 0 && Math.abs(sy) < refreshHeight) {
				returnView();
			} else if (sy < 0 && Math.abs(sy) >= refreshHeight && mState == STATE_READY) {// 超过刷新状态松开刷新
				int i = -getScrollY() - refreshHeight;
				restView(i);
				refreshing();
				if (refreshListener != null) {
					refreshListener.refresh();
				}
			} else if (sy < 0 && Math.abs(sy) >= refreshHeight && mState == STATE_NORMAL) {
				returnView();
			}
		}
			break;
		}
		// Every event is consumed so the gesture keeps arriving here.
		return true;
	}

	private onRefreshListener refreshListener;

	public void setOnRefreshListener(onRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullRefreshAble(boolean pullRefreshAble) {
		this.pullRefreshAble = pullRefreshAble;
	}

	public void setRefreshTime(String time) {
		mRefreshTimeTextView.setText(time);
	}

	/**
	 * Must be called once the listener's work ends; until then the layout intercepts all touches.
	 * The time label is set to the current time in the resource format.
	 */
	public void stopRefresh() {
		mState = STATE_NORMAL;
		returnView();
		mRefreshTimeTextView.setText(" " + WBSysUtils.getNowTime(mContext.getString(R.string.mx_refresh_format_m_d)));
	}

	public interface onRefreshListener {
		void refresh();
	}
}
