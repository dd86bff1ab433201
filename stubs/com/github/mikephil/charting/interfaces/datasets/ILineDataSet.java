/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    float getYValForXIndex(int xIndex);

    int getColor();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getFillColor();
}
