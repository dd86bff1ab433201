/*
 * Builds a platform DatePickerDialog limited to minDate..maxDate. When precise time is on, a
 * chosen date is followed by a TimePickerDialog that works on the same Calendar before the result
 * is reported. The chosen moment always reaches Callback.onTimeSelected clamped to the range.
 * Setters only store options, which take effect on the next show call. The dismiss listener fires
 * when the flow ends: on the date dialog's dismissal without precise time, and otherwise on the
 * date dialog's cancel or the time dialog's dismissal.
 */
package com.welbefen.kit.ui.widget.datepick;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Picks a date between a minimum and a maximum time, and with precise time on also the hour and
 * minute, and reports the chosen moment in milliseconds.
 */
public class DatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context context;
    private final Callback callback;
    private final long minDate;
    private final long maxDate;
    private DialogInterface.OnDismissListener onDismissListener;
    private boolean cancelable = true;
    private boolean canShowPreciseTime = true;
    private boolean scrollLoop = true;
    private boolean canShowAnim = true;

    public DatePicker(Context context, Callback callback, long minDate, long maxDate) {
        this.context = context;
        this.callback = callback;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    /**
     * Whether the wheels wrap around; the calendar picker used here has no wheels to wrap.
     */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    /**
     * Opens on the given time, kept within the range.
     */
    public void show(long timestamp) {
        final Calendar calendar = Calendar.getInstance();
        // The opening time is clamped into the range, so a timestamp before minDate opens on
        // minDate. The listeners overwrite this Calendar in place. Its hour and minute therefore
        // become the time picker's starting values, and without precise time they are part of the
        // reported moment.
        calendar.setTimeInMillis(Math.max(minDate, Math.min(maxDate, timestamp)));
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (canShowPreciseTime) {
                showTimePicker(calendar);
            } else {
                // Clamped again because the kept clock time can fall outside the range on a
                // boundary day. For example, with a minimum of 10:00 on day 1 and an opening time
                // of 08:00 on day 3, picking day 1 gives 08:00 on day 1, which is raised to
                // minDate.
                callback.onTimeSelected(Math.max(minDate, Math.min(maxDate, calendar.getTimeInMillis())));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.setCancelable(cancelable);
        // Without precise time, the date dialog ends the flow, so its dismissal goes to the
        // listener. With precise time, picking a date also dismisses this dialog before the time
        // dialog opens, so only a cancel is forwarded here and the time dialog reports the final
        // dismissal.
        if (!canShowPreciseTime) {
            dialog.setOnDismissListener(onDismissListener);
        } else {
            dialog.setOnCancelListener(d -> {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(d);
                }
            });
        }
        // The platform dialog animation is applied only when animation is on and the dialog has a
        // window.
        if (canShowAnim && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        }
        dialog.show();
    }

    private void showTimePicker(final Calendar calendar) {
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // The date range limits only the day, so an hour picked before minDate's hour on that
            // same day is raised to minDate.
            long time = Math.max(minDate, Math.min(maxDate, calendar.getTimeInMillis()));
            callback.onTimeSelected(time);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}
