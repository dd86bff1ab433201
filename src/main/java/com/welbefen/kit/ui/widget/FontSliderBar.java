/*
 * Draws a label slider: a bar across the padded width with evenly spaced ticks, each label above
 * its tick, and a shadowed round thumb. The thumb's x is stored in thumbX; a negative value means
 * "place it at thumbIndex at the next draw". Dragging moves thumbX freely, and lifting snaps it to
 * the nearest tick, optionally animated. The listener is told only when the index changes. Setters
 * only store values, so callers end with apply() to measure and draw again.
 */
package com.welbefen.kit.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with one tick per label; each label is drawn above its tick in its own size and
 * colour. The round thumb is dragged or tapped to a tick, and the listener hears the new index.
 * Setters return the bar; {@link #apply()} lays it out again.
 */
public class FontSliderBar extends View {

    public interface OnSliderBarChangeListener {
        void onIndexChanged(FontSliderBar fontSliderBar, int index);
    }

    /**
     * One label: its text, its pixel size (also used as the label's height in layout) and an
     * optional colour.
     */
    public static class Text {
        private final String text;
        private final int size;
        private final FontStyle fontStyle;
        private int textColorInt;
        /**
         * Colour 0 is a valid colour int, so this flag, not the value, tells whether a colour was
         * set; unset labels use defaultTextColor.
         */
        private boolean hasColor;

        public Text(String text, int size) {
            this(text, size, null);
        }

        public Text(String text, int size, FontStyle fontStyle) {
            this.text = text;
            this.size = size;
            this.fontStyle = fontStyle;
        }

        public void setTextColorInt(int textColorInt) {
            this.textColorInt = textColorInt;
            hasColor = true;
        }

        public String getText() {
            return text;
        }

        public int getSize() {
            return size;
        }

        public FontStyle getFontStyle() {
            return fontStyle;
        }
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Text[] texts = new Text[0];
    private OnSliderBarChangeListener listener;
    private int scaleHeight;
    private int barColor = Color.BLACK;
    private int defaultTextColor = Color.BLACK;
    private int textPadding;
    private int thumbRadius;
    private int thumbIndex;
    private boolean animation;
    /**
     * Negative means unplaced. Touch input is clamped to barLeft and never sets it negative with
     * non-negative padding and radius.
     */
    private float thumbX = -1;

    public FontSliderBar(Context context) {
        this(context, null);
    }

    public FontSliderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSliderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x55000000);
        // Shadow layers on shapes other than text need software drawing, so the whole view uses a
        // software layer for the thumb's shadow.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);
    }

    public FontSliderBar setOnSliderBarChangeListener(OnSliderBarChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public FontSliderBar setTexts(Text[] texts) {
        this.texts = texts;
        return this;
    }

    public Text[] getTexts() {
        return texts;
    }

    public FontSliderBar setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
        return this;
    }

    public FontSliderBar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public FontSliderBar setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
        return this;
    }

    public FontSliderBar setTextPadding(int textPadding) {
        this.textPadding = textPadding;
        return this;
    }

    public FontSliderBar setThumbRadius(int thumbRadius) {
        this.thumbRadius = thumbRadius;
        return this;
    }

    public FontSliderBar setThumbIndex(int thumbIndex) {
        this.thumbIndex = thumbIndex;
        // Resetting thumbX makes the next draw place the thumb at the new index. No listener call
        // and no redraw happen here, so apply() must follow.
        thumbX = -1;
        return this;
    }

    public FontSliderBar withAnimation(boolean animation) {
        this.animation = animation;
        return this;
    }

    public void apply() {
        requestLayout();
        invalidate();
    }

    /**
     * Tallest label size, or 0 when there are no labels.
     */
    private int getMaxTextSize() {
        int max = 0;
        for (Text text : texts) {
            max = Math.max(max, text.getSize());
        }
        return max;
    }

    private float getBarY() {
        // The bar sits below the tallest label plus textPadding; labels are drawn with their
        // baseline textPadding above it.
        return getPaddingTop() + getMaxTextSize() + textPadding;
    }

    private float getBarLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float getBarRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float getTickX(int index) {
        // With one label, length - 1 would be 0 and the float division would give NaN, so a single
        // tick sits at the left end.
        if (texts.length < 2) {
            return getBarLeft();
        }
        // Example: width 300, no padding, thumbRadius 10 gives left 10 and right 290; with 5
        // labels, index 2 is 10 + 280 * 2 / 4 = 150.
        return getBarLeft() + (getBarRight() - getBarLeft()) * index / (texts.length - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width takes whatever the parent offers. Height stacks labels, padding and the larger of
        // thumb radius and tick height. Example: labels up to 24, textPadding 8, thumbRadius 12,
        // scaleHeight 10 and no padding give 44, then resolveSize keeps it within the parent's
        // limits.
        int height = getPaddingTop() + getMaxTextSize() + textPadding + Math.max(thumbRadius, scaleHeight) + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texts.length == 0) {
            return;
        }
        float barY = getBarY();
        barPaint.setColor(barColor);
        canvas.drawLine(getBarLeft(), barY, getBarRight(), barY, barPaint);
        for (int i = 0; i < texts.length; i++) {
            float x = getTickX(i);
            // Each tick is centred on the bar, half its height above and half below.
            canvas.drawLine(x, barY - scaleHeight / 2f, x, barY + scaleHeight / 2f, barPaint);
            Text text = texts[i];
            textPaint.setTextSize(text.getSize());
            textPaint.setColor(text.hasColor ? text.textColorInt : defaultTextColor);
            canvas.drawText(text.getText(), x, barY - textPadding, textPaint);
        }
        if (thumbX < 0) {
            // Clamps the stored index into the label range: index 7 with 5 labels places the thumb
            // at tick 4.
            thumbX = getTickX(Math.max(0, Math.min(thumbIndex, texts.length - 1)));
        }
        canvas.drawCircle(thumbX, barY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (texts.length == 0) {
            return false;
        }
        // The touch x is clamped to the bar ends, so dragging past either end pins the thumb
        // there.
        float x = Math.max(getBarLeft(), Math.min(getBarRight(), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag while the finger moves the
                // thumb.
                getParent().requestDisallowInterceptTouchEvent(true);
                thumbX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel commits the snap just like a lift, so an interrupted drag still lands on
                // a tick.
                int index = nearestIndex(x);
                moveThumbTo(index);
                // A snap back to the same tick neither updates the index nor calls the listener.
                if (index != thumbIndex) {
                    thumbIndex = index;
                    if (listener != null) {
                        listener.onIndexChanged(this, index);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestIndex(float x) {
        int nearest = 0;
        for (int i = 1; i < texts.length; i++) {
            // Strict less-than gives ties to the lower index: with ticks at 10 and 150, x = 80
            // picks index 0.
            if (Math.abs(getTickX(i) - x) < Math.abs(getTickX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    private void moveThumbTo(int index) {
        float target = getTickX(index);
        if (!animation) {
            thumbX = target;
            invalidate();
            return;
        }
        // Animates over 150 ms from the current drag position to the tick, redrawing on each
        // frame.
        ValueAnimator animator = ValueAnimator.ofFloat(thumbX, target);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            thumbX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }
}
