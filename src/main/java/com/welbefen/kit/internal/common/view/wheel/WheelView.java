/*
 * Keeps the items, the index of the centred item and a drag offset in pixels. onDraw places each
 * item relative to the centred one. onTouchEvent moves the offset and shifts the index whenever
 * the offset passes half an item, so the drawing stays continuous. Releasing zeroes the offset,
 * which is the snap.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items with the selected one in the middle. Dragging turns the wheel; on
 * release it snaps to the nearest item and tells the listener.
 */
public class WheelView extends View {
    /**
     * Sets only the default height; onDraw draws any item within one item height of the view.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<String>();
    private int selectedIndex;
    private float offsetY;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16sp in pixels: at scaledDensity 2 the text is 32px, an item is 70.4px and the default
        // height is 352px.
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> newItems, int selected) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Clamps into range: with 4 items, 9 becomes 3 and -2 becomes 0, and an empty list gives
        // 0. The listener is not told.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(selected, items.size() - 1));
        offsetY = 0;
        invalidate();
    }

    public String getSelectedItem() {
        // Returns null for an empty wheel, while getSelectedPosition returns 0.
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2.2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        // ascent is negative, so this shifts the baseline to put the middle of the text on y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - selectedIndex) * h + offsetY;
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            canvas.drawText(items.get(i), getWidth() / 2f, y + textOffset, i == selectedIndex ? selectedPaint : paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        float h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                // Changing the index by one and the offset by one item height leaves every drawn
                // position unchanged: with h 70 and offset 40, the index drops by one and the
                // offset becomes -30. At either end the loop stops, so the offset keeps growing.
                while (offsetY > h / 2 && selectedIndex > 0) {
                    selectedIndex--;
                    offsetY -= h;
                }
                while (offsetY < -h / 2 && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    offsetY += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the current index. The listener is told on cancel too, and even when
                // the index did not change.
                offsetY = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(selectedIndex, items.get(selectedIndex));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }
}
