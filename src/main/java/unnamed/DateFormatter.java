package unnamed;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date and the current time as text, as the step counter and health pages keep them.
 */
public final class DateFormatter {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private DateFormatter() {
    }

    public static String formatNow(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static String formatCurrentDate(SimpleDateFormat format) {
        return formatNow(format);
    }

    /** Today as "yyyy-MM-dd". */
    public static String today() {
        return formatNow(new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()));
    }

    public static String todayString() {
        return today();
    }

    public static String getCurrentDate() {
        return today();
    }

    /** The short English name of a month numbered 1 to 12, e.g. "Mar" for 3. */
    public static String formatMonth(int month) {
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[(month + 11) % 12];
    }
}
