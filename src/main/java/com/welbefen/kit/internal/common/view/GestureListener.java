/*
 * Turns gesture-detector callbacks into clicks for the view served by GestureMovementMethod. A tap
 * on a ClickableSpan runs that span, a tap elsewhere runs the view's stored click listener, and a
 * tap within 500 ms of the previous one is dropped. It shares the movement method's tap flag, tap
 * time and touch coordinates, which onTouchEvent fills before each detector call.
 */
package com.welbefen.kit.internal.common.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends
		GestureDetector.SimpleOnGestureListener {

	final GestureMovementMethod movement;

	GestureListener(GestureMovementMethod m) {
		super();
		movement = m;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		long currentTimeMillis = System.currentTimeMillis();
		// Taps at 1000 ms and then 1300 ms are 300 ms apart, so the second tap is marked handled
		// and its confirmation is ignored.
		if (currentTimeMillis - movement.getLastTapTime() > 500) {
			movement.setTapHandled(false);
		} else {
			movement.setTapHandled(true);
		}
		movement.setLastTapTime(currentTimeMillis);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (movement.isTapHandled()) {
			return false;
		}
		int paddingTop = movement.getTextView().getTotalPaddingTop();
		int paddingLeft = movement.getTextView().getTotalPaddingLeft();
		// Converts view coordinates to layout coordinates by removing padding and adding scroll.
		// This edits the shared fields in place, and onTouchEvent resets them on each event.
		movement.touchX -= paddingLeft;
		movement.touchY -= paddingTop;
		int scrollY = movement.getTextView().getScrollY();
		int scrollX = movement.getTextView().getScrollX();
		movement.touchX += scrollX;
		movement.touchY += scrollY;
		Layout layout = movement.getTextView().getLayout();
		int line = layout.getLineForVertical(movement.touchY);
		int off = layout.getOffsetForHorizontal(line, movement.touchX);
		ClickableSpan[] spans = movement.getSpannable().getSpans(off,
				off, ClickableSpan.class);
		if (spans.length != 0) {
			if (movement.getLastEvent().getAction() == MotionEvent.ACTION_UP) {
				spans[0].onClick(movement.getTextView());
			} else if (movement.getLastEvent().getAction() == MotionEvent.ACTION_DOWN) {
				Spannable text = movement.getSpannable();
				Selection.setSelection(text, text.getSpanStart(spans[0]), movement.getSpannable()
						.getSpanEnd(spans[0]));
			}
			return true;
		}
		if (movement.getLastEvent().getAction() == MotionEvent.ACTION_UP) {
			if (((SpannableTextView) movement.getTextView()).getOnClickListener() != null) {
				// A pending long-press or context-menu flag swallows exactly this one click and is
				// then cleared.
				if (SpannableTextView.isStopClick()) {
					SpannableTextView.setStopClick(false);
				} else {
					((SpannableTextView) movement.getTextView()).getOnClickListener().onClick(
							movement.getTextView());
				}
			}
		}
		Selection.removeSelection(movement.getSpannable());
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
}
