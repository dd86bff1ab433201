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
     * Offset is in seconds. d1 is moved by offset * 1000 ms before comparing.
     */
    public static boolean isAfterWithOffset(Date d1,Date d2, long offset){
        return new Date(d1.getTime()+1000 * offset).after(d2);
    }
    public static boolean isBeforeWithOffset(Date d1,Date d2, long offset){
        return new Date(d1.getTime()-1000 * offset).before(d2);
    }

    public static long toSeconds(Date date){
        // Truncates sub-second parts, e.g. 1999 ms gives 1.
        return date.getTime()/1000;
    }
}
