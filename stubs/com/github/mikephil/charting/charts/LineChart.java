/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws each data set as a line over the x labels; a tap selects the nearest entry.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The legend is kept but never drawn, unlike MPAndroidChart, which draws one by default.
     */
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText;
    private String description;
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.LTGRAY;
    private boolean touchEnabled = true;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private Entry selected;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        this.selected = null;
        invalidate();
    }

    /**
     * Redraws with the data and axis settings as they are now.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * The top of the value range: the axis maximum when set, else the largest value.
     */
    public float getYChartMax() {
        float max = data == null ? 0f : data.getYMax();
        // Here a set axis maximum only raises the top, and the right axis is ignored, whereas
        // MPAndroidChart fixes the top at the set maximum.
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = Math.max(max, axisLeft.getAxisMaxValue());
        }
        return max;
    }

    /**
     * Borders are never drawn here; MPAndroidChart draws them when this is true.
     */
    public void setDrawBorders(boolean drawBorders) {
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
    }

    /**
     * Stored but never drawn, unlike MPAndroidChart, which shows the description in a corner of
     * the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean draw) {
        this.drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * This and the next two setters are ignored, so the chart here never pans or zooms, unlike
     * MPAndroidChart.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private float left() {
        return getPaddingLeft() + 8f;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 8f;
    }

    private float top() {
        return getPaddingTop() + 8f;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? 32f : 8f);
    }

    private float xFor(int index, int count) {
        return count <= 1 ? left() : left() + (right() - left()) * index / (count - 1);
    }

    private float yFor(float value, float max) {
        // The value range always starts at 0 here, whereas MPAndroidChart derives the axis minimum
        // from the data.
        return max <= 0 ? bottom() : bottom() - (bottom() - top()) * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(left(), top(), right(), bottom(), paint);
        }
        if (data == null || data.getDataSets().isEmpty()) {
            if (noDataText != null) {
                paint.setColor(Color.GRAY);
                paint.setTextSize(32f);
                canvas.drawText(noDataText, left(), getHeight() / 2f, paint);
            }
            return;
        }
        int count = Math.max(data.getXValCount(), 1);
        float max = getYChartMax();
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            for (LimitLine line : axis.getLimitLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getLineColor());
                paint.setPathEffect(line.getDashPathEffect());
                float y = yFor(line.getLimit(), max);
                canvas.drawLine(left(), y, right(), y, paint);
                paint.setPathEffect(null);
                if (line.getLabel() != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(line.getTextColor());
                    paint.setTextSize(line.getTextSize() * getResources().getDisplayMetrics().density);
                    canvas.drawText(line.getLabel(), right() - paint.measureText(line.getLabel()), y - 4f, paint);
                }
            }
        }
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = xFor(e.getXIndex(), count);
                float y = yFor(e.getVal(), max);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(xFor(entries.get(entries.size() - 1).getXIndex(), count), bottom());
                fill.lineTo(xFor(entries.get(0).getXIndex(), count), bottom());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set instanceof LineDataSet) {
                paint.setColor(((LineDataSet) set).getCircleColor());
                float radius = ((LineDataSet) set).getCircleSize() * getResources().getDisplayMetrics().density;
                for (Entry e : entries) {
                    canvas.drawCircle(xFor(e.getXIndex(), count), yFor(e.getVal(), max), radius, paint);
                }
            }
        }
        // Labels are always drawn below the plot whatever the axis position, and with no skip set
        // every label shows, whereas MPAndroidChart places them by position and spaces them
        // itself.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(10f * getResources().getDisplayMetrics().density);
            int step = Math.max(xAxis.getLabelsToSkip(), 0) + 1;
            for (int i = 0; i < data.getXValCount(); i += step) {
                String label = data.getXVals().get(i);
                if (label == null) {
                    continue;
                }
                float w = paint.measureText(label);
                float x = Math.max(left(), Math.min(xFor(i, count) - w / 2, right() - w));
                canvas.drawText(label, x, getHeight() - getPaddingBottom() - 8f, paint);
            }
        }
        if (selected != null && markerView != null) {
            float x = xFor(selected.getXIndex(), count);
            float y = yFor(selected.getVal(), max);
            markerView.refreshContent(selected, new Highlight(selected.getXIndex(), 0));
            markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            canvas.save();
            canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
            markerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || event.getAction() != MotionEvent.ACTION_UP) {
            return touchEnabled;
        }
        int count = Math.max(data.getXValCount(), 1);
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float d = Math.abs(xFor(e.getXIndex(), count) - event.getX());
                if (d < best) {
                    best = d;
                    nearest = e;
                }
            }
        }
        selected = nearest;
        if (listener != null) {
            if (nearest != null) {
                // The entry nearest in x across all sets is chosen, and the data set index is
                // always 0 here, unlike MPAndroidChart.
                listener.onValueSelected(nearest, 0, new Highlight(nearest.getXIndex(), 0));
            } else {
                listener.onNothingSelected();
            }
        }
        invalidate();
        return true;
    }
}
