/*
 * Draws one month of a calendar as a tappable grid of day numbers and lets the user pick a day
 * that has records. The constructor reads colors and sizes, builds the paints, then setMonthParams
 * fixes the shown year, month, first day and row count; onMeasure, onDraw and onTapAt all use that
 * layout. onDraw paints the "yyyy-MM" title, a divider line, then one centred number per day, with
 * record days, empty days and the selected day drawn differently. A tap on a day with a record
 * that is not in the future goes to the search listener and then to every view in the shared
 * listener set. Each view keeps only a selection inside its own month, so one highlight shows
 * across months.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.record.ConversationSearchByDate;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import unnamed.CalendarMonthAdapter;
import unnamed.CalendarUtils;
import unnamed.DateFormatUtils;

public class SimpleMonthView extends View implements CalendarMonthAdapter.OnDateSelectedListener {
    /**
     * Largest number of week rows a month grid can need; it is only the starting value of
     * weekCount, which setMonthParams replaces.
     */
    protected static final int MAX_WEEKS = 6;
    /**
     * Static, so the last constructor to run sets it for every instance; onMeasure also adds it
     * once more as spare height below the grid.
     */
    protected static int monthHeight = 160;

    private Context context;

    /* Background highlight color */
    private int selectedColor;
    private int themeColor;
    private int dividerColor;
    private int dayTextColor;
    private int emptyDayTextColor;
    /**
     * These defaults are always overwritten from dimension resources in the constructor.
     */
    private int monthTitleHeight = 60;
    private int dividerHeight = 60;
    private int monthTextSize   = 50;
    private int dayTextSize     = 50;
    private int circleRadius     = 50;
    /* Spacing around the left and right sides of the month view */
    protected int horizontalPadding = 0;

    protected Paint titlePaint;
    protected Paint dividerPaint;
    protected Paint dayTextPaint;
    protected Paint emptyDayPaint;
    protected Paint selectedCirclePaint;

    /*Month The height of the horizontal days of the view*/
    protected int rowHeight = monthHeight;

    /*Number of line displayed week*/
    private int weekCount = MAX_WEEKS;

    /*NUmber of days per week*/
    protected int columns = 7;

    private int index;
    private int viewWidth;

    /**
     * Date strings of days that have records; hasRecord compares them with
     * DateFormatUtils.formatDate output, so both must use the same format.
     */
    private List<String> markedDates;
    /*Displayed year and month*/
    private int displayYear;
    private int displayMonth;
    /**
     * Day of month the grid starts from; days before it are neither drawn nor tappable.
     */
    private int startDay;
    /**
     * Last day to draw: days in the month, or today's day of month when the view shows the current
     * month (computeWeekCount overwrites it).
     */
    protected int dayCount = 7;

    /**
     * Set to startDay of the shown month; getFirstDayOffset reads its weekday to find the grid
     * column of startDay.
     */
    private Calendar weekCalendar;
    /**
     * Fixed at construction time; it limits drawing and tapping to days up to today and does not
     * move forward while the view lives.
     */
    private Calendar nowCalendar;
    /**
     * Null unless a day of this month is selected; drawDays highlights it and onDateSelected keeps
     * it up to date.
     */
    private Calendar selectedCalendar;

    /**
     * Told about each accepted tap before the shared listeners are told.
     */
    private final ConversationSearchByDate.OnDatePickedListener searchListener;
    /**
     * Set shared by all month views; each view joins it on attach and leaves on detach, so a
     * selection reaches every month on screen.
     */
    private final Set<CalendarMonthAdapter.OnDateSelectedListener> listeners;

    /**
     * mDate gives the year, month and first shown day; a selectedCalendar from another month is
     * dropped so this view starts with no highlight.
     */
    public SimpleMonthView(Context context, Calendar mDate, Calendar selectedCalendar, int index, List<String> markedDates, ConversationSearchByDate.OnDatePickedListener searchListener, Set<CalendarMonthAdapter.OnDateSelectedListener> listeners) {
        super(context);
        this.context = context;
        this.index = index;
        this.markedDates = markedDates;
        this.searchListener = searchListener;
        this.listeners = listeners;
        // Both calendars start at the current time; weekCalendar gets its date in setMonthParams.
        weekCalendar = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        Date date = new Date();
        nowCalendar.setTime(date);
        // Only year and month are compared; the day is checked while drawing.
        if (selectedCalendar != null && selectedCalendar.get(Calendar.YEAR) == mDate.get(Calendar.YEAR) && selectedCalendar.get(Calendar.MONTH) == mDate.get(Calendar.MONTH)) {
            this.selectedCalendar = selectedCalendar;
        }
        this.themeColor = ThemeUtils.currentColor(context);
        this.dividerColor = context.getResources().getColor(R.color.simple_calendar_divider_line);
        this.dayTextColor = context.getResources().getColor(R.color.simple_calendar_day_text);
        this.emptyDayTextColor = context.getResources().getColor(R.color.simple_no_record_calendar_day_text);
        this.selectedColor = ThemeUtils.currentColor(context);

        this.monthTitleHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_title_height);
        this.dividerHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_divider_height);
        this.monthTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_text_size);
        this.dayTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_num_text_size);
        this.circleRadius = (int) context.getResources().getDimension(R.dimen.mx_calendar_shallow_radios);
        // monthHeight is static, so this value is shared by every month view. rowHeight is
        // copied from it again here so every view uses the same row height.
        this.monthHeight = dayTextSize * 3;
        this.rowHeight = monthHeight;

        // Paints must exist before setMonthParams and any drawing, and they use the colors and
        // sizes loaded above.
        initPaints();
        setMonthParams(mDate);
    }

    /**
     * Counts the week rows needed from startDay to the last shown day by counting grid cells,
     * including the blank cells before startDay in its row. Example: startDay 1 on a Wednesday
     * (offset 3) in a 31-day month gives 3 + 31 = 34 cells, 34 / 7 = 4 with remainder 6, so 5
     * rows.
     */
    private int computeWeekCount() {
        int dayOffset = getFirstDayOffset();
        // Side effect: for the current month the dayCount field is cut to today, so later days are
        // neither counted nor drawn.
        if (displayYear == nowCalendar.get(Calendar.YEAR) && displayMonth == nowCalendar.get(Calendar.MONTH)) {
            dayCount = nowCalendar.get(Calendar.DAY_OF_MONTH);
        }
        // The local shadows the field: cells = blank cells before startDay + number of shown days.
        int dayCount = (dayOffset + (this.dayCount - startDay + 1));
        return dayCount / columns + (dayCount % columns > 0 ? 1 : 0);
    }

    /**
     * Draw the day number below the month, for the specified position
     */
    private void drawDays(Canvas canvas) {
        // Text baseline of the first row: half a row plus half the text size below the title and
        // divider bands, which roughly centres the text in the row.
        int startY = (rowHeight + dayTextSize) / 2 + monthTitleHeight + dividerHeight;
        // Despite its name this is half a column width, so (2 * column + 1) * diameter is the
        // column's centre. Example: width 700 and no padding gives 50, so column 0 centres at 50
        // and column 3 at 350.
        int diameter = (viewWidth - horizontalPadding * 2) / (columns * 2);
        // Column of startDay; it advances with each day and wraps to 0 at the end of a week.
        int dayOffset = getFirstDayOffset();
        // Days run from startDay to dayCount inclusive, one cell each.
        for (int i = startDay; i <= dayCount; i++) {
            // Day paints use centred alignment, so startX is the middle of the cell.
            int startX = (2 * dayOffset + 1) * diameter + horizontalPadding;
            // Stops at the first day after today when the current month is shown, so future days
            // stay blank.
            if (displayYear == nowCalendar.get(Calendar.YEAR) && displayMonth == nowCalendar.get(Calendar.MONTH) && i > nowCalendar.get(Calendar.DAY_OF_MONTH)) {
                break;
            }
            // With no selection, record days use dayTextPaint and other days use emptyDayPaint.
            if (selectedCalendar == null) {
                // The color is reset on every day because a selected day switches this shared
                // paint to white.
                dayTextPaint.setColor(dayTextColor);
                /*If there is a record of the day the day*/
                if (hasRecord(displayYear, displayMonth, i)) {
                    canvas.drawText(String.format("%d", i), startX, startY, dayTextPaint);
                /*There is no record on the day*/
                } else {
                    canvas.drawText(String.format("%d", i), startX, startY, emptyDayPaint);
                }
            } else {
                // Only the day that matches selectedCalendar gets the filled circle; all other
                // days fall back to the record or no-record look.
                if (displayYear == selectedCalendar.get(Calendar.YEAR) && displayMonth == selectedCalendar.get(Calendar.MONTH) && i == selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                    selectedCirclePaint.setColor(selectedColor);
                    // The circle centre is raised by a third of the text size from the baseline so
                    // it sits around the digits.
                    canvas.drawCircle(startX, startY - dayTextSize / 3, circleRadius, selectedCirclePaint);
                    dayTextPaint.setColor(Color.WHITE);
                    canvas.drawText(String.format("%d", i), startX, startY, dayTextPaint);
                } else {
                    dayTextPaint.setColor(dayTextColor);
                    /*If there is a record of the day the day*/
                    if (hasRecord(displayYear, displayMonth, i)) {
                        canvas.drawText(String.format("%d", i), startX, startY, dayTextPaint);
                    /*There is no record on the day*/
                    } else {
                        canvas.drawText(String.format("%d", i), startX, startY, emptyDayPaint);
                    }
                }
            }

            // After Saturday (column 6) the column wraps to 0 and the baseline drops by one row.
            dayOffset++;
            if (dayOffset == columns) {
                startY += rowHeight;
                dayOffset = 0;
            }
        }
    }

    /**
     * To determine whether something on the day
     */
    private boolean hasRecord(int year, int month, int day) {
        // Only year, month and day are set; the time fields keep the current time, so the
        // formatter must print the date alone for the lookup to match.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        String mDate = DateFormatUtils.formatDate(calendar.getTime());
        // Linear search of the list, once for each drawn or tapped day.
        return markedDates.contains(mDate);
    }

    /**
     * To calculate what day of the week
     */
    private int getFirstDayOffset() {
        // Weeks start on Sunday, so Sunday maps to column 0 and Saturday to column 6.
        weekCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // Weekday of weekCalendar, which setMonthParams set to startDay. Example: a Wednesday
        // gives DAY_OF_WEEK 4, and 4 - SUNDAY (1) = 3.
        int dayOfWeek = weekCalendar.get(Calendar.DAY_OF_WEEK);
        // Calculate the difference
        int diff = dayOfWeek - weekCalendar.getFirstDayOfWeek();
        // Wraps a negative difference into 0..columns-1.
        if (dayOfWeek < weekCalendar.getFirstDayOfWeek()) {
            diff += columns;
        }
        return diff;
    }

    /**
     * One horizontal line across the full view width.
     */
    private void drawDivider(Canvas canvas) {
        float startX = 0;
        // The line lies at the vertical middle of the divider band just below the title band.
        float startY = dividerHeight / 2 + monthTitleHeight;
        float stopX = viewWidth;
        float stopY = dividerHeight / 2 + monthTitleHeight;
        canvas.drawLine(startX, startY, stopX, stopY, dividerPaint);
    }

    /**
     * Builds the five paints from the colors and sizes read in the constructor; only dayTextPaint
     * and selectedCirclePaint change color later, during drawing.
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(monthTextSize);
        titlePaint.setColor(themeColor);
        // The title is left-aligned, so drawMonthTitle's x is where the text starts.
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setFakeBoldText(false);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setFakeBoldText(true);

        dayTextPaint = new Paint();
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setTextSize(dayTextSize);
        dayTextPaint.setColor(dayTextColor);
        dayTextPaint.setStyle(Paint.Style.FILL);
        // Centre alignment is what lets drawDays pass a cell's centre as x.
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        dayTextPaint.setFakeBoldText(false);

        selectedCirclePaint = new Paint();
        selectedCirclePaint.setAntiAlias(true);
        selectedCirclePaint.setTextSize(dayTextSize / 2);
        selectedCirclePaint.setColor(selectedColor);
        selectedCirclePaint.setStyle(Paint.Style.FILL);
        selectedCirclePaint.setTextAlign(Paint.Align.CENTER);
        selectedCirclePaint.setFakeBoldText(false);

        emptyDayPaint = new Paint();
        emptyDayPaint.setAntiAlias(true);
        emptyDayPaint.setTextSize(dayTextSize);
        emptyDayPaint.setColor(emptyDayTextColor);
        emptyDayPaint.setStyle(Paint.Style.FILL);
        emptyDayPaint.setTextAlign(Paint.Align.CENTER);
        emptyDayPaint.setFakeBoldText(false);

    }

    /**
     * Draws the month label as year, dash and two-digit month, with its baseline at the bottom of
     * the title band.
     */
    private void drawMonthTitle(Canvas canvas) {
        // Starts the title near the first column: half a column width in from the padding, moved
        // left by half the text size.
        int x = (viewWidth - horizontalPadding * 2) / (columns * 2) + horizontalPadding - monthTextSize / 2;
        int y = monthTitleHeight;
        // Calendar.MONTH counts from 0, so March (2) is shown as 3 and then padded to "03".
        int month = displayMonth + 1;
        String monthStr = String.valueOf(month);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }
        canvas.drawText(displayYear + "-" + monthStr, x, y, titlePaint);
    }

    /**
     * Must run before measuring or drawing, because it sets the month fields, weekCalendar and the
     * row count that those steps read.
     */
    private void setMonthParams(Calendar mDate) {
        displayYear = mDate.get(Calendar.YEAR);
        displayMonth = mDate.get(Calendar.MONTH);
        startDay = mDate.get(Calendar.DAY_OF_MONTH);
        // Points weekCalendar at startDay so getFirstDayOffset returns that day's column.
        weekCalendar.set(Calendar.YEAR,displayYear);
        weekCalendar.set(Calendar.MONTH,displayMonth);
        weekCalendar.set(Calendar.DAY_OF_MONTH, startDay);
        // computeWeekCount may cut this to today's date for the current month, so call it after
        // this line.
        dayCount = CalendarUtils.getDaysInMonth(displayMonth, displayYear);
        // The row count sets the measured height in onMeasure.
        weekCount = computeWeekCount();
    }

    @Override
    public void onDateSelected(Calendar mDate) {
        // Selection broadcasts reach every month view; a view keeps the date only if it falls in
        // its own month and clears its highlight otherwise.
        if (mDate.get(Calendar.YEAR) != displayYear || mDate.get(Calendar.MONTH) != displayMonth) {
            selectedCalendar = null;
        } else {
            selectedCalendar = mDate;
        }
        // Redraw so the highlight appears or disappears.
        this.invalidate();
    }

    public void onTapAt(float xPos, float yPos) {
        /*Please refer onDraw function to view the classification*/
        if (xPos < horizontalPadding || xPos > viewWidth - horizontalPadding) {
            return;
        }
        // Taps on the title or divider bands are ignored.
        if (yPos < (monthTitleHeight + dividerHeight)) {
            return;
        }
        // y is measured from the top of the day grid.
        int y = (int) (yPos - monthTitleHeight - dividerHeight);
        // Row index by whole-row division; a tap 250 px into the grid with rowHeight 150 is row 1.
        int row = y / rowHeight;
        // Scales x within the padded width to 0..columns-1.
        int column = (int) ((xPos - horizontalPadding) * columns / (viewWidth - horizontalPadding - horizontalPadding));
        // Turns the cell back into a day number, the reverse of drawDays' layout. Example:
        // startDay 1, offset 3, row 1, column 0 gives 1 + (0 - 3) + 7 = 5.
        int day = startDay + (column - getFirstDayOffset()) + row * columns;
        // Rejects cells outside the month, blank cells before startDay and trailing cells past the
        // month's last day.
        if (displayMonth > 11 || displayMonth < 0 || CalendarUtils.getDaysInMonth(displayMonth, displayYear) < day || day < 1||day<startDay) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // Midnight of the tapped day, so today itself is not after nowCalendar and stays
        // selectable.
        calendar.set(displayYear, displayMonth, day,0,0,0);
        // Future days cannot be picked.
        if (calendar.after(nowCalendar)) {
            return;
        }
        // Days without records cannot be picked.
        if (!hasRecord(displayYear, displayMonth, day)) {
            return;
        }
        // The selection is stored at once, but the redraw comes from the listener loop, which
        // reaches this view only while it is attached.
        selectedCalendar = calendar;
        // searchListener is final and used without a null check, so the constructor must get a
        // non-null one.
        searchListener.onDatePicked(displayYear,displayMonth,day);
        // Broadcasts to every registered month view, this one included, so each keeps or clears
        // its highlight.
        for (CalendarMonthAdapter.OnDateSelectedListener listener : listeners) {
            listener.onDateSelected(selectedCalendar);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Joins the shared set only while attached, so detached views get no selection broadcasts.
        listeners.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the set on detach stops the shared set from holding and updating views that are
        // off screen.
        listeners.remove(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters only for overlap: title, then divider, then day cells.
        drawMonthTitle(canvas);
        drawDivider(canvas);
        drawDays(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height covers the week rows, the title and divider bands, plus one extra
        // monthHeight; it ignores the height spec, and the width follows the parent's spec.
        int contentHeight = rowHeight * weekCount + monthTitleHeight + dividerHeight + monthHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewWidth is 0 until the first layout, and drawing and tap mapping both depend on it.
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so the view keeps the gesture and gets the ACTION_UP that
        // selects a day.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Coordinates are view-local, the same space drawDays lays out.
        float x = event.getX();
        float y = event.getY();
        onTapAt(x, y);
        return true;
    }

}
