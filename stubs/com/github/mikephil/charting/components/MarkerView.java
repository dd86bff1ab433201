/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /**
     * Shows the selected entry.
     */
    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset(float xpos);

    public abstract int getYOffset(float ypos);
}
