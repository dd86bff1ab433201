/* Stand-in for MPAndroidChart (not served): holds the chart data and settings the app uses and draws the line plainly. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
