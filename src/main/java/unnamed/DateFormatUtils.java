package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for the day and hour pickers. Days read "yyyy-MM-dd", the current day shows the "today"
 * label, and hours read "H:00". A picked day and hour, "yyyy-MM-dd H:mm", turn into a time stamp
 * in seconds.
 */
public final class DateFormatUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd H:mm";
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DateFormatUtils() {
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return formatDate(date);
    }

    public static String formatDate(Context context, long timeMillis) {
        return DateUtils2.formateSmartDate(context, timeMillis);
    }

    public static String formatSmartDate(Context context, long timeMillis) {
        return DateUtils2.formateSmartDate(context, timeMillis);
    }

    /** "yyyy-MM-dd H:mm", the form the pickers produce. */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** The date of a "yyyy-MM-dd" string, or null. */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Seconds since the epoch of a "yyyy-MM-dd H:mm" string, or 0 when it does not parse. */
    public static long toTimestamp(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(dateTime).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    public static long parseTimestamp(String dateTime) {
        return toTimestamp(dateTime);
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** One label per day of the range; the current day is the "today" label. */
    private static ArrayList<String> dayLabels(Context context, DateRange range, boolean withWeekDay) {
        ArrayList<String> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTime(range.getStart());
        Calendar end = Calendar.getInstance();
        end.setTime(range.getEnd());
        Calendar today = Calendar.getInstance();
        while (!day.after(end) || isSameDay(day, end)) {
            if (isSameDay(day, today)) {
                days.add(context.getString(R.string.mx_time_today));
            } else if (withWeekDay) {
                days.add(formatDate(day.getTime()) + " " + WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            } else {
                days.add(formatDate(day.getTime()));
            }
            if (isSameDay(day, end)) {
                break;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return days;
    }

    public static ArrayList<String> getDayLabels(Context context, DateRange range) {
        return dayLabels(context, range, false);
    }

    public static ArrayList<String> listDayLabels(Context context, DateRange range) {
        return dayLabels(context, range, false);
    }

    public static ArrayList<String> getDayItems(Context context, DateRange range) {
        return dayLabels(context, range, false);
    }

    /** Like the day labels, with the week day after each date other than today, e.g. "2026-12-17 周四". */
    public static ArrayList<String> getDateItems(Context context, DateRange range) {
        return dayLabels(context, range, true);
    }

    /** "0:00" to "23:00". */
    public static ArrayList<String> getHourLabels() {
        ArrayList<String> hours = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            hours.add(h + ":00");
        }
        return hours;
    }

    public static ArrayList<String> listHourLabels() {
        return getHourLabels();
    }

    /** The hours left on the range's first day, from its start hour to "23:00". */
    public static ArrayList<String> getHourItems(DateRange range) {
        Calendar start = Calendar.getInstance();
        start.setTime(range.getStart());
        ArrayList<String> hours = new ArrayList<>();
        for (int h = start.get(Calendar.HOUR_OF_DAY); h < 24; h++) {
            hours.add(h + ":00");
        }
        return hours;
    }

    /** The first day offers the hours left in it, any other day all hours. */
    public static ArrayList<String> getHourItemsForDay(WheelView dayWheel, DateRange range) {
        return dayWheel.getSelectedPosition() == 0 ? getHourItems(range) : getHourLabels();
    }

    /** As getHourItemsForDay, other days listing the hour labels of mx_hour_arr_key. */
    public static ArrayList<String> getHourItemsForDate(WheelView dateWheel, DateRange range, Context context) {
        if (dateWheel.getSelectedPosition() == 0) {
            return getHourItems(range);
        }
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.mx_hour_arr_key)));
    }
}
