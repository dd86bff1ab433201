/*
 * A SeekBar that paints a seven-colour strip behind its thumb and reports the colour under the
 * thumb when the user lets go. init builds an ordered list of colour segments, each a width
 * percentage paired with a colour resource, and onDraw lays them left to right across the middle
 * third of the view before the standard track and thumb are drawn on top. The view registers
 * itself as its own change listener, so progress moves swap the thumb drawable and the end of a
 * drag resolves the matching colour and passes it to any OnColorSeekListener. The thumb and the
 * reported colour both come from fixed progress bands of ten, not from the segment list.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welbefen.kit.R;

import java.util.ArrayList;

import unnamed.NumericPair;

public class CustomSeekBar extends SeekBar implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Denominator for the segment weights: a weight divided by it and multiplied by 100 gives that
	 * segment's share of the width in percent, so 10 of 70 is about 14.29%.
	 */
	private float maxValue = 70;

	/**
	 * Per-colour weights; with all seven at 10 and maxValue at 70 the seven shares add up to 100%.
	 */
	private float whiteWeight = 10;
	private float blackWeight = 10;
	private float redWeight = 10;
	private float yellowWeight = 10;
	private float greenWeight = 10;
	private float blueWeight = 10;
	private float violetWeight = 10;

	/**
	 * Scratch reference reused while init builds the list; afterwards it points at the last,
	 * violet, segment.
	 */
	private NumericPair currentSegment;
	private OnColorSeekListener listener;
	private ArrayList<NumericPair> segments;

	private Context context;

	public CustomSeekBar(Context context) {
		super(context);
		init(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the segments in the order white, black, red, yellow, green, blue, violet, which is
	 * also their left-to-right drawing order, then makes this view its own seek listener; every
	 * constructor runs it.
	 */
	private void init(Context context) {
		this.context = context;

		ArrayList<NumericPair> segments = new ArrayList<NumericPair>();

		currentSegment = new NumericPair();
		currentSegment.floatValue = whiteWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_white;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = blackWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_black;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = redWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_red;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = yellowWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_yellow;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = greenWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_green;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = blueWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_blue;
		segments.add(currentSegment);

		currentSegment = new NumericPair();
		currentSegment.floatValue = violetWeight / maxValue * 100;
		currentSegment.intValue = R.color.colorpicker_violet;
		segments.add(currentSegment);

		setSegments(segments);

		setOnSeekBarChangeListener(this);
	}

	/**
	 * Stores the list reference as given; onDraw reads it on each pass, so a new list shows only
	 * once the view redraws.
	 */
	public void setSegments(ArrayList<NumericPair> segments) {
		this.segments = segments;
	}

	public OnColorSeekListener getOnColorSeekListener() {
		return this.listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// An empty list skips super.onDraw as well, so neither the strip nor the track nor the
		// thumb is drawn.
		if (segments.size() > 0) {
			int width = this.getWidth();
			int height = this.getHeight();

			this.getThumbOffset();
			int rangeFrom = 0;
			int rangeTo = 0;
			for (int i = 0; i < segments.size(); i++) {
				NumericPair pair = segments.get(i);
				Paint paint = new Paint();
				paint.setColor(this.getResources().getColor(pair.intValue));
				// Each share is converted to pixels and truncated; with a 500 px width, 14.2857 ×
				// 500 / 100 = 71.43 becomes 71, so the first six segments end at 426.
				rangeTo = rangeFrom + ((int) ((pair.floatValue * width) / 100));
				// Truncation leaves a gap at the right edge (426 + 71 = 497 on a 500 px view), so
				// the last segment is stretched to the full width to cover it.
				if (i == segments.size() - 1) {
					if (rangeTo != width) {
						rangeTo = width;
					}
				}

				Rect rect = new Rect();
				// The strip spans the middle third vertically; a 60 px tall view draws it from y
				// 20 to y 40.
				rect.set(rangeFrom, height / 3, rangeTo, (2 * height) / 3);
				canvas.drawRect(rect, paint);

				rangeFrom = rangeTo;
			}

			// Called after the rectangles so the standard progress track and thumb sit over the
			// colour strip.
			super.onDraw(canvas);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Picks the thumb drawable from the bar's progress in bands of ten: 0–9 white, 10–19 black,
	 * 20–29 red, 30–39 yellow, 40–49 green, 50–59 blue, and anything from 60 up violet.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_white));
		} else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_black));
		} else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_red));
		} else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_yellow));
		} else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_green));
		} else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60) {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_blue));
		} else {
			seekBar.setThumb(getResources().getDrawable(
					R.drawable.colorpicker_thumb_voilet));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Resolves the final colour with the same bands as the thumb, so the reported colour matches
	 * the thumb shown; it is delivered once per drag, on release, and dropped when no listener is
	 * set.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int color = 0;

		if (seekBar.getProgress() >= 0 && seekBar.getProgress() < 10) {
			color = context.getResources().getColor(
					R.color.colorpicker_white);
		} else if (seekBar.getProgress() >= 10 && seekBar.getProgress() < 20) {
			color = context.getResources().getColor(
					R.color.colorpicker_black);
		} else if (seekBar.getProgress() >= 20 && seekBar.getProgress() < 30) {
			color = context.getResources().getColor(
					R.color.colorpicker_red);
		} else if (seekBar.getProgress() >= 30 && seekBar.getProgress() < 40) {
			color = context.getResources().getColor(
					R.color.colorpicker_yellow);
		} else if (seekBar.getProgress() >= 40 && seekBar.getProgress() < 50) {
			color = context.getResources().getColor(
					R.color.colorpicker_green);
		} else if (seekBar.getProgress() >= 50 && seekBar.getProgress() < 60) {
			color = context.getResources().getColor(
					R.color.colorpicker_blue);
		} else {
			color = context.getResources().getColor(
					R.color.colorpicker_violet);
		}

		if (listener != null) {
			listener.onColorSelected(color);
		}
	}

	public void setOnColorSeekListener(OnColorSeekListener listener) {
		this.listener = listener;
	}

	/**
	 * The callback receives a resolved colour int, not a resource id.
	 */
	public interface OnColorSeekListener {
		void onColorSelected(int color);
	}

}
