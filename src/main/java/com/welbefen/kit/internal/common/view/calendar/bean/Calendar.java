/*
 * A serializable value for one day, compared by date alone through isSameDay. The schemes list is
 * created lazily, so it stays null until addScheme or setSchemes is called.
 */
package com.welbefen.kit.internal.common.view.calendar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A day of the calendar, with the marks (schemes) shown on it.
 */
public class Calendar implements Serializable {
    /**
     * Fixed rather than computed, so editing the class does not by itself change the serialization
     * id.
     */
    private static final long serialVersionUID = 1L;
    private int year;
    private int month;
    private int day;
    private boolean currentDay;
    private int schemeColor;
    private String scheme;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes through either reference
     * are shared; null is accepted.
     */
    public void setSchemes(List<Scheme> schemes) {
        this.schemes = schemes;
    }

    /**
     * Creates an ArrayList on first use, so adding works whether or not setSchemes was called.
     */
    public void addScheme(Scheme item) {
        if (schemes == null) {
            schemes = new ArrayList<Scheme>();
        }
        schemes.add(item);
    }

    /**
     * The same day, whatever its marks.
     */
    public boolean isSameDay(Calendar other) {
        // A null argument gives false; currentDay is ignored as well, so a marked entry matches
        // the day cell CalendarView builds.
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    /**
     * A mark on a day.
     */
    public static class Scheme implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
