/*
 * Draws a filled triangle at the left padding edge and a wrapped text block to its right, with the
 * triangle pointing right when collapsed and down when expanded. Setters that change the text,
 * size or spacing drop the cached StaticLayout and request a new layout, so onMeasure and onDraw
 * rebuild it through getTextLayout for the width they are given. Colour and expand changes only
 * redraw. The measured height is the text layout's height plus vertical padding, and the triangle
 * is centred on the first line.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A heading with a triangle before it: pointing right while collapsed, down while expanded.
 * Text size is in pixels; spacing is the gap in pixels between triangle and text.
 */
public class TriangleTextView extends View {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trianglePath = new Path();
    private CharSequence text = "";
    /**
     * True draws the downward triangle; only onDraw reads it.
     */
    private boolean expand;
    private float spacing;
    /**
     * Cached text layout. Null means it must be rebuilt, and getTextLayout also rebuilds it
     * whenever the width available for text changes.
     */
    private StaticLayout layout;

    public TriangleTextView(Context context) {
        this(context, null);
    }

    public TriangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default size in pixels, which also gives a 20 px triangle through getTriangleSize.
        textPaint.setTextSize(40f);
        trianglePaint.setStyle(Paint.Style.FILL);
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        invalidate();
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        layout = null;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        trianglePaint.setColor(color);
        invalidate();
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        layout = null;
        requestLayout();
        invalidate();
    }

    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        layout = null;
        requestLayout();
        invalidate();
    }

    private float getTriangleSize() {
        // Half the text size, used as both the width and the height of the triangle; for example,
        // 40 px text gives a 20 px triangle.
        return textPaint.getTextSize() * 0.5f;
    }

    private StaticLayout getTextLayout(int width) {
        // Width left for text after padding, triangle and gap. For example, 300 px wide with 10 px
        // padding on each side, a 20 px triangle and 8 px spacing leaves 252. It is clamped at 0
        // because Layout rejects a negative width.
        int textWidth = Math.max(0, (int) (width - getPaddingLeft() - getPaddingRight() - getTriangleSize() - spacing));
        if (layout == null || layout.getWidth() != textWidth) {
            layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever the mode, so the text wraps to the width the parent offers,
        // while resolveSize honours an exact or at-most height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getTextLayout(width).getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        StaticLayout textLayout = getTextLayout(getWidth());
        float size = getTriangleSize();
        float left = getPaddingLeft();
        // Height of the first line, so the triangle sits mid-line; it falls back to the text size
        // if the layout has no lines.
        float lineHeight = textLayout.getLineCount() > 0 ? textLayout.getLineBottom(0) : textPaint.getTextSize();
        float centerY = getPaddingTop() + lineHeight / 2f;
        trianglePath.reset();
        // Expanded: a flat top edge from left to left+size with the apex at the bottom centre, so
        // the triangle points down.
        if (expand) {
            trianglePath.moveTo(left, centerY - size / 2f);
            trianglePath.lineTo(left + size, centerY - size / 2f);
            trianglePath.lineTo(left + size / 2f, centerY + size / 2f);
        } else {
            trianglePath.moveTo(left, centerY - size / 2f);
            trianglePath.lineTo(left + size, centerY);
            trianglePath.lineTo(left, centerY + size / 2f);
        }
        trianglePath.close();
        canvas.drawPath(trianglePath, trianglePaint);
        canvas.save();
        // Text starts after the triangle and the gap, matching the width subtracted in
        // getTextLayout. The save/restore pair keeps this translation from affecting later
        // drawing.
        canvas.translate(left + size + spacing, getPaddingTop());
        textLayout.draw(canvas);
        canvas.restore();
    }
}
