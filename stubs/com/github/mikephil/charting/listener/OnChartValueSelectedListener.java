/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
