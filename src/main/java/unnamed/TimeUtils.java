package unnamed;

import java.util.Date;

public class TimeUtils {

    private TimeUtils(){
    }

    /**
     * Seconds since epoch to Date, e.g. 90 becomes 90000 ms.
     */
    public static Date toDate(long seconds){
        return new Date(seconds * 1000L);
    }

    /**
     * Offset is in seconds. The first date is moved by offset * 1000 ms before comparing.
     */
    public static boolean isAfterWithOffset(Date date,Date other, long offset){
        return new Date(date.getTime()+1000 * offset).after(other);
    }
    public static boolean isBeforeWithOffset(Date date,Date other, long offset){
        return new Date(date.getTime()-1000 * offset).before(other);
    }

    public static long toSeconds(Date date){
        // Truncates sub-second parts, e.g. 1999 ms gives 1.
        return date.getTime()/1000;
    }
}
