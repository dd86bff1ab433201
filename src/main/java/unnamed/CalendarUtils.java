package unnamed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month arithmetic for the chat record calendar.
 */
public class CalendarUtils {

    /**
     * The months from start's month up to and including the current month, each as a calendar on
     * the first day of that month, oldest first.
     */
    public static List<Calendar> buildMonthList(Calendar start) {
        List<Calendar> months = new ArrayList<>();
        Calendar month = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
        Calendar now = Calendar.getInstance();
        int last = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) <= last) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        return months;
    }

    /**
     * Days in the month (0 for January) of the year.
     */
    public static int getDaysInMonth(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
