/*
 * Builds seven day cells for the week containing today, each a Calendar bean paired by index with
 * a TextView, and colours them from the shared markedDays list. The handlers attached in the
 * constructor read the listener fields at event time, so listeners can be set or replaced later.
 * setSchemeDate has to be called again whenever markedDays changes, since nothing here watches the
 * list.
 */
package com.welbefen.kit.internal.common.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.calendar.bean.CalendarViewDelegate;

/**
 * A one-week calendar strip for the current week. Days in CalendarViewDelegate.markedDays show in
 * their scheme colour; a click selects a day and a long click reports it.
 */
public class CalendarView extends LinearLayout {
    /**
     * Index 0 is the locale's first day of the week; days[i] and dayViews[i] always describe the
     * same day.
     */
    private final Calendar[] days = new Calendar[7];
    private final TextView[] dayViews = new TextView[7];
    private c_2 dateSelectedListener;
    private b dateLongClickListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Today is captured before c moves so the loop can mark it; also comparing the year keeps
        // a week that spans New Year correct.
        int today = c.get(java.util.Calendar.DAY_OF_YEAR);
        int todayYear = c.get(java.util.Calendar.YEAR);
        // Moves c to the first day of the current week: for a Wednesday in a Sunday-first locale
        // it goes back three days, and today lands at index 3.
        c.set(java.util.Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            final Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            // java.util.Calendar months are 0-based, so the bean stores 1 to 12.
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentDay(c.get(java.util.Calendar.DAY_OF_YEAR) == today && c.get(java.util.Calendar.YEAR) == todayYear);
            days[i] = day;
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(String.valueOf(day.getDay()));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dateSelectedListener != null) {
                        dateSelectedListener.onDateSelected(day, true);
                    }
                }
            });
            tv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the platform treats the
                    // release as an ordinary click and selects the day.
                    if (dateLongClickListener == null) {
                        return false;
                    }
                    dateLongClickListener.onDateLongClick(day);
                    return true;
                }
            });
            dayViews[i] = tv;
            // Zero width with weight 1 gives the seven cells equal shares of the row.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Adding to DAY_OF_MONTH rolls over month and year ends.
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        setSchemeDate();
    }

    public void setDateSelectedListener(c_2 listener) {
        dateSelectedListener = listener;
    }

    /**
     * preventLongPressedSelected: a long click does not also select the day (it never does here).
     */
    public void setDateLongClickListener(b listener, boolean preventLongPressedSelected) {
        dateLongClickListener = listener;
    }

    /**
     * Redraws the marks from CalendarViewDelegate.markedDays.
     */
    public void setSchemeDate() {
        for (int i = 0; i < 7; i++) {
            // Today is blue and other days black unless marked. When several marked entries match
            // one day, the last one in the list wins.
            int color = days[i].isCurrentDay() ? Color.BLUE : Color.BLACK;
            for (Calendar marked : CalendarViewDelegate.markedDays) {
                if (days[i].isSameDay(marked)) {
                    color = marked.getSchemeColor();
                    days[i].setSchemeColor(marked.getSchemeColor());
                    days[i].setScheme(marked.getScheme());
                }
            }
            dayViews[i].setTextColor(color);
        }
    }

    /**
     * Told when a day is selected; isClick is false for a selection made in code.
     */
    public interface c_2 {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    /**
     * Told when a day is long clicked.
     */
    public interface b {
        void onDateLongClick(Calendar calendar);
    }
}
