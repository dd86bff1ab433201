package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class GestureMovementMethod extends ScrollingMovementMethod {

	private boolean tapHandled = false;
	private long lastTapTime = 0;
	private MotionEvent lastEvent;
	private Spannable spannable;
	private TextView textView;
	int touchX = 0;
	int touchY = 0;

	final GestureDetector gestureDetector;
	final Context context;
	final SpannableTextView outer;

	GestureMovementMethod(final SpannableTextView outer, Context ctx) {
		this.outer = outer;
		this.context = ctx;
		gestureDetector = new GestureDetector(ctx, new GestureListener(this));
	}

	long getLastTapTime() {
		return this.lastTapTime;
	}

	boolean isTapHandled() {
		return this.tapHandled;
	}

	void setTapHandled(boolean h) {
		this.tapHandled = h;
	}

	void setLastTapTime(long t) {
		this.lastTapTime = t;
	}

	MotionEvent getLastEvent() {
		return lastEvent;
	}

	Spannable getSpannable() {
		return spannable;
	}

	TextView getTextView() {
		return textView;
	}

	@Override
	public void initialize(TextView widget, Spannable text) {

	}

	@Override
	public void onTakeFocus(TextView view, Spannable text, int dir) {
		if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
			if (view.getLayout() == null) {
				// cheap replacement for
				// assumeLayout(); we can't know what the proper
				// line would be if there is no layout, and
				// we only need to fix up the selection if
				// it is out of bounds
				Selection.setSelection(text, text.length());
			}
		} else {
			Selection.setSelection(text, text.length());
		}
	}

	@Override
	public boolean canSelectArbitrarily() {
		return true;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable text,
			MotionEvent event) {
		// Coordinates, view, text and event are recorded before the detector runs: the tap callbacks
		// read them, and a tap held past the double-tap timeout is confirmed inside this call.
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		this.textView = widget;
		this.spannable = text;
		// Keeps the latest event so the delayed confirm callback can tell whether the finger is up
		// or down.
		this.lastEvent = event;
		boolean handled = gestureDetector.onTouchEvent(event);
		if (handled) {
			return true;
		}
		return super.onTouchEvent(widget, text, event);
	}
}
