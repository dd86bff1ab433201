/*
 * Holds the settings of a progress item in a card: a count and a total, a title and a unit, a
 * default and an active colour with an active flag, a position string named percentPositin, and
 * switches for animation and for showing the percent. It only stores values: each getter returns
 * its field as last set, and getCopyValue returns null, so this node offers nothing to copy.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardProgressNode extends MXCardNode implements Serializable {

    /**
     * count and total are kept as raw ints with no check that total is above zero or that count
     * stays within it, so any ratio a reader derives, such as 3 of 4 giving 75, must guard against
     * total 0 on its own.
     */
    private int count;
    private int total;
    private String title;
    private String defaultColor;
    private String activeColor;
    private boolean active;
    private String unit;
    private String percentPositin;
    private boolean isAnimation;
    /**
     * Starts true, so a node whose setter is never called shows the percent, while every other
     * boolean here starts false.
     */
    private boolean showPercent = true;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getActiveColor() {
        return activeColor;
    }

    public int getCount() {
        return count;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public String getPercentPositin() {
        return percentPositin;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public boolean isShowPercent() {
        return showPercent;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveColor(String activeColor) {
        this.activeColor = activeColor;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setPercentPositin(String percentPositin) {
        this.percentPositin = percentPositin;
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
