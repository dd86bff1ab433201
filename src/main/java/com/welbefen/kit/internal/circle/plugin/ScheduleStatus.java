/*
 * Lists schedule states, each pairing a label string with top and bottom background drawables that
 * the getters return. getActionStatus chooses between the two action states by comparing now with
 * a deadline parsed using the date pattern from resources.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public enum ScheduleStatus {
    ONGOING(R.string.mx_schedule_ongoing, R.drawable.mx_scheduel_status_ongoing_top, R.drawable.mx_scheduel_status_ongoing_bottom),
    ACTION_ONGOING(R.string.mx_schedule_action_ongoing, R.drawable.mx_scheduel_status_ongoing_top, R.drawable.mx_scheduel_status_ongoing_bottom),
    ENDING(R.string.mx_schedule_will_expired, R.drawable.mx_scheduel_status_ending_top, R.drawable.mx_scheduel_status_ending_bottom),
    OVERDUE(R.string.mx_schedule_expired, R.drawable.mx_scheduel_status_overdue_top, R.drawable.mx_scheduel_status_overdue_bottom),
    UNSETTING(R.string.mx_schedule_not_set, R.drawable.mx_scheduel_status_unsetting_top, R.drawable.mx_scheduel_status_unsetting_bottom),
    COMPLETED(R.string.mx_schedule_complete, R.drawable.mx_scheduel_status_completed_top, R.drawable.mx_scheduel_status_completed_bottom),
    ACTION_OVERDUE(R.string.mx_schedule_start_date, R.drawable.mx_scheduel_status_overdue_top, R.drawable.mx_scheduel_status_overdue_bottom);

	/**
	 * String resource id of the label, resolved on each getDesc call.
	 */
	int resourceId;
	int top;
	int bottom;
    Context mContext;

    ScheduleStatus(int resourceId, int topbg, int bottombg) {
		this.resourceId = resourceId;
		this.top = topbg;
		this.bottom = bottombg;
	}

	public int getTopbg() {
		return top;
	}

	public int getBottombg() {
		return bottom;
	}

	public String getDesc(Context context) {
		return context.getResources().getString(resourceId);
	}

    /**
     * Returns ACTION_ONGOING before the deadline. It returns ACTION_OVERDUE at or after the
     * deadline, or when strTime does not match the resource pattern.
     */
    public static ScheduleStatus getActionStatus(Context context,String strTime){
        DateFormat formatter =new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s));
        Calendar currentTime = Calendar.getInstance();
        Calendar deadlineTime = Calendar.getInstance();
        try {
            currentTime.setTime(currentTime.getTime());
            deadlineTime.setTime(formatter.parse(strTime));

        } catch (ParseException e) {
            return ScheduleStatus.ACTION_OVERDUE;
        }
        // compareTo below zero means now is earlier than the deadline; equal times count as
        // overdue.
        if (currentTime.compareTo(deadlineTime) < 0) {
            return ScheduleStatus.ACTION_ONGOING;
        } else{
            return ScheduleStatus.ACTION_OVERDUE;
        }
    }
}
