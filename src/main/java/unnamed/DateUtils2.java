/*
 * Converts between epoch milliseconds and date strings in several fixed patterns, and renders
 * times relative to the current day for display. Joda DateTime handles the ISO-8601 forms.
 * SimpleDateFormat, built fresh in each call, handles the fixed patterns and those read from
 * string resources. Most parsers return 0 when the input cannot be read, and the relative
 * formatters compare against the bounds of today and call isYesterday for the previous day.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtils2 {
    public DateUtils2() {
    }

    /**
     * Uses the default time zone; Z writes the offset without a colon, for example +0800.
     */
    public static String formatIso8601(long time) {
        DateTime dateTime = new DateTime(time);
        return dateTime.toString("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * Joda treats the non-letter 00 as literal text, so the seconds are always written as 00 and
     * the time is cut to the minute.
     */
    public static String formatIsoMinute(long time) {
        DateTime dateTime = new DateTime(time);
        return dateTime.toString("yyyy-MM-dd'T'HH:mm:00Z");
    }

    /**
     * Both arguments are unboxed, so a null throws NullPointerException; the difference is
     * narrowed to int.
     */
    public static int secondsDiffBoxed(Long t1, Long t2) {
        return (int)Math.ceil(t1 - t2);
    }

    /**
     * Rewrites the ISO-8601 string into the resource pattern through reformatIsoString, then
     * parses that text back with the same pattern. A blank or unreadable input becomes an empty
     * string, so the parse fails and 0 is returned.
     */
    public static long parseTimeToMillis(Context context, String string) {
        String formattedTime = reformatIsoString(string, context.getString(R.string.mx_date_format_y_m_d_h_m_s));
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s));
        Date date = null;

        try {
            date = formatter.parse(formattedTime);
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
        }

        if(date == null) {
            MXLog.i("mx_app_warning", "[SystemDateUtils] iso8601FormateTimeToLong parse failed, time=" + string + " formateTime=" + formattedTime + ", return 0L");
            return 0L;
        } else {
            return date.getTime();
        }
    }

    /**
     * Parses in the default time zone and returns 0 when the text does not match.
     */
    public static long parseDateTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = simpleDateFormat.parse(time);
            if(date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0L;
    }

    /**
     * The year, month and day suffix characters in the pattern are matched literally, and no
     * seconds are read.
     */
    public static long parseChineseDateTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        try {
            Date date = simpleDateFormat.parse(time);
            if(date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0L;
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long is boxed because DateFormat.format(Object) accepts a Number as epoch
        // milliseconds.
        return simpleDateFormat.format(Long.valueOf(time));
    }

    public static String formatChineseDateTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return simpleDateFormat.format(Long.valueOf(time));
    }

    public static String formatMonthDayTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        return simpleDateFormat.format(Long.valueOf(time));
    }

    /**
     * Formatting now as yyyy-MM-dd and parsing it back gives local midnight at the start of today.
     * The time must lie strictly between that midnight minus 86,400,000 ms and the midnight
     * itself, so a time exactly at either bound returns false.
     */
    public static boolean isYesterday(long timeMillis) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date data = format.parse(format.format(new Date(System.currentTimeMillis())));
            return timeMillis < data.getTime() && timeMillis > data.getTime() - 86400000L;
        } catch (ParseException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        }
    }

    /**
     * Single M and d accept one- or two-digit month and day. Every failure, including a null
     * input, is caught as Exception and gives 0.
     */
    public static long parseTime(String time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

        try {
            Date date = simpleDateFormat.parse(time);
            return date.getTime();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return 0L;
        }
    }

    /**
     * timestamp is epoch seconds, multiplied by 1000 to get milliseconds, and a non-numeric value
     * throws NumberFormatException to the caller. An empty format falls back to yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String formatTimestamp(String timestamp, String format) {
        if(TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }

        long tim = Long.parseLong(timestamp) * 1000L;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
        Date date = new Date(tim);
        return simpleDateFormat.format(date);
    }

    /**
     * duration is in seconds. Hours are omitted when zero, padded when 1 to 9 and written as-is
     * from 10 up, while minutes and seconds always take two digits. For example 3725 gives h=1,
     * m=2, s=5 and so "01:02:05", and 65 gives "01:05".
     */
    public static String formatDuration(long duration) {
        long h = duration / 3600L;
        long m = duration % 3600L / 60L;
        long s = duration % 60L;
        String durationStr = "";
        if(h < 10L) {
            if(h == 0L) {
                durationStr = "";
            } else {
                durationStr = "0" + h + ":";
            }
        } else {
            durationStr = durationStr + h + ":";
        }

        if(m < 10L) {
            durationStr = durationStr + "0" + m + ":";
        } else {
            durationStr = durationStr + m + ":";
        }

        if(s < 10L) {
            durationStr = durationStr + "0" + s;
        } else {
            durationStr = durationStr + s;
        }

        return durationStr;
    }

    /**
     * expiresAt is epoch milliseconds, converted to seconds. The result is true when the seconds
     * elapsed since then plus expiresIn exceed limit. If expiresAt is not a number, both values
     * stay 0 and the test becomes expiresIn > limit.
     */
    public static boolean isExpired(String expiresAt, int expiresIn, int limit) {
        int nowSeconds = 0;
        int expire = 0;

        try {
            long millis = Long.parseLong(expiresAt);
            expire = (int)(millis / 1000L);
            nowSeconds = (int)(System.currentTimeMillis() / 1000L);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int interval = nowSeconds - expire;
        return interval + expiresIn > limit;
    }

    /**
     * An invalid or null pattern makes the constructor throw; this is caught and gives null.
     */
    public static String formatCurrentTime(String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date now = new Date(System.currentTimeMillis());
            String res = formatter.format(now);
            return res;
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /**
     * Divides the millisecond difference by 86,400,000 in floating point and rounds up: 90,000,000
     * ms gives 1.04 and returns 2, while -90,000,000 gives -1.04 and returns -1.
     */
    public static int daysBetweenMillis(long t1, long t2) {
        double diff = (t1 - t2) / 8.64E7D;
        return (int)Math.ceil(diff);
    }

    /**
     * Both strings go through parseTime, so a string that fails to parse counts as 0 ms.
     */
    public static int millisDiff(String time1, String time2) {
        return (int)Math.ceil(parseTime(time1) - parseTime(time2));
    }

    /**
     * Uses the same rounding-up day count as daysBetweenMillis, applied to the values from
     * parseTime.
     */
    public static int daysBetweenStrings(String time1, String time2) {
        double diff = (parseTime(time1) - parseTime(time2)) / 8.64E7D;
        return (int)Math.ceil(diff);
    }

    public static String currentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * "+08:00" is matched as fixed text, not as an offset, so the formatter's time zone is set to
     * GMT+08:00 to match it.
     */
    public static long parseIso8601Plus8(String timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss+08:00");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        try {
            Date date = simpleDateFormat.parse(timestamp);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * beforePattern is a Joda pattern, and input that does not match it throws
     * IllegalArgumentException to the caller.
     */
    public static String reformatDateTime(String beforePattern, String timestamp) {
        DateTime dateTime = DateTime.parse(timestamp, DateTimeFormat.forPattern(beforePattern));
        return dateTime.toString("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * A null or blank input, or one Joda cannot read, gives an empty string. With a null or empty
     * dateFormat, the result is the epoch milliseconds as decimal text.
     */
    public static String reformatIsoString(String iso8601String, String dateFormat) {
        if(iso8601String != null && iso8601String.trim().length() != 0) {
            DateTime dt = null;

            try {
                dt = new DateTime(iso8601String);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

            if(dt == null) {
                return "";
            } else {
                return dateFormat != null && !"".equals(dateFormat)?dt.toString(dateFormat):String.valueOf(dt.getMillis());
            }
        } else {
            return "";
        }
    }

    /**
     * Calendar fields 11, 12, 13 and 1 are HOUR_OF_DAY, MINUTE, SECOND and YEAR, so today and
     * tomorrow bound the current day and timeYear means the time falls today. Today shows the
     * today label plus HH:mm and yesterday shows the yesterday label plus HH:mm. Any other time
     * uses a resource pattern chosen by whether its year differs from the current year.
     */
    private static String formateToTodayOrYesterday(Context context, long timeInMillis) {
        Calendar today = Calendar.getInstance();
        today.set(11, 0);
        today.set(12, 0);
        today.set(13, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(11, 23);
        tomorrow.set(12, 59);
        tomorrow.set(13, 59);
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(timeInMillis));
        boolean timeYear = time.before(tomorrow) && time.after(today);
        int yearTime = time.get(1);
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(System.currentTimeMillis()));
        int nowYear = nowDate.get(1);
        SimpleDateFormat sdf = null;
        if(timeYear) {
            sdf = new SimpleDateFormat("HH:mm");
            return context.getResources().getString(R.string.mx_time_today) + " " + sdf.format(time.getTime());
        } else if(isYesterday(timeInMillis)) {
            sdf = new SimpleDateFormat("HH:mm");
            return context.getResources().getString(R.string.mx_time_yesterday) + " " + sdf.format(time.getTime());
        } else {
            if(yearTime != nowYear) {
                sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
            } else {
                sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
            }

            return sdf.format(time.getTime());
        }
    }

    public static String formatTodayYesterday(Context context, long inputTimeMillis) {
        return formateToTodayOrYesterday(context, inputTimeMillis);
    }

    public static String formatRelativeMillis(Context context, long timeInMillis) {
        return formatRelative(context, timeInMillis);
    }

    public static String formatRelativeSeconds(Context context, long timeInSeconds) {
        return formatRelative(context, timeInSeconds * 1000L);
    }

    /**
     * Same day bounds as formateToTodayOrYesterday, but a time today is shown by its age: under a
     * minute is just now, under an hour gives whole minutes and under a day gives whole hours. For
     * example, 150,000 ms ago gives 150,000 / 60 / 1000 = 2 minutes.
     */
    private static String formatRelative(Context context, long timeInMillis) {
        Calendar today = Calendar.getInstance();
        today.set(11, 0);
        today.set(12, 0);
        today.set(13, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(11, 23);
        tomorrow.set(12, 59);
        tomorrow.set(13, 59);
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(timeInMillis));
        boolean timeYear = time.before(tomorrow) && time.after(today);
        int yearTime = time.get(1);
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(System.currentTimeMillis()));
        int nowYear = nowDate.get(1);
        SimpleDateFormat sdf = null;
        if(timeYear) {
            // A negative age, for a later time today, matches none of the ranges below.
            long power = System.currentTimeMillis() - timeInMillis;
            if(power < 60000L && power >= 0L) {
                return context.getResources().getString(R.string.mx_time_formate_justnow);
            }

            if(power >= 60000L && power < 3600000L) {
                power /= 60L;
                power /= 1000L;
                return power + context.getResources().getString(R.string.mx_time_formate_minite);
            }

            if(power >= 3600000L && power < 86400000L) {
                power /= 3600L;
                power /= 1000L;
                return power + context.getResources().getString(R.string.mx_time_formate_hours);
            }
        } else if(isYesterday(timeInMillis)) {
            sdf = new SimpleDateFormat("HH:mm");
            return context.getResources().getString(R.string.mx_time_yesterday) + " " + sdf.format(time.getTime());
        } else if(yearTime != nowYear) {
            sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
        } else {
            sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
        }

        // A time today outside the minute/hour ranges is shown as "just now".
        return sdf == null?context.getResources().getString(R.string.mx_time_formate_justnow):sdf.format(time.getTime());
    }

    /**
     * Today gives only HH:mm and yesterday gives only the yesterday label. Other days get a
     * date-only resource pattern, which includes the year when it differs from the current one.
     */
    public static String formateSmartDate(Context context, long inputTimeMillis) {
        Calendar today = Calendar.getInstance();
        today.set(11, 0);
        today.set(12, 0);
        today.set(13, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(11, 23);
        tomorrow.set(12, 59);
        tomorrow.set(13, 59);
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(inputTimeMillis));
        boolean timeYear = time.before(tomorrow) && time.after(today);
        int yearTime = time.get(1);
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date(System.currentTimeMillis()));
        int nowYear = nowDate.get(1);
        SimpleDateFormat sdf = null;
        if(timeYear) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if(isYesterday(inputTimeMillis)) {
            return context.getResources().getString(R.string.mx_time_yesterday);
        }

        if(sdf == null) {
            if(yearTime != nowYear) {
                sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_without_chinese));
            } else {
                sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_without_chinese));
            }
        }

        return sdf.format(time.getTime());
    }

    /**
     * Returns null if formatting throws.
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = null;

        try {
            dateStr = sdf.format(date);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return dateStr;
    }
}
