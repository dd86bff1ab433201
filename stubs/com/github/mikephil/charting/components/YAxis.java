/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    private float axisMaxValue = Float.NaN;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLimitLinesBehindData;

    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    public void resetAxisMaxValue() {
        this.axisMaxValue = Float.NaN;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        this.drawLimitLinesBehindData = behind;
    }
}
