/*
 * Fills the marker text from the highlighted entry's value and moves the marker so it sits centred
 * over, and just above, the chosen point.
 */
package com.welbefen.kit.health.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.welbefen.kit.R;

/**
 * The bubble over a selected day of the steps chart: the day's steps, centred above the point.
 */
public class CustomMarkerView extends MarkerView {
    private final TextView contentView;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The value is cast to int, which drops the fraction: 1234.9 shows as 1234.
        contentView.setText(String.valueOf((int) e.getVal()));
    }

    @Override
    public int getXOffset(float xpos) {
        // Half the marker's width to the left, so it is centred on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // The full height upward, so the bottom edge sits on the point.
        return -getHeight();
    }
}
