/*
 * Holds durations in milliseconds, each built up from ONE_SECOND, plus a nested set of negative
 * integer error codes.
 */
package unnamed;

public class TimeConstants {
    // 时间相关的常量, 1000毫秒为一秒; 1分钟=60秒; 1小时=60分钟; 即1小时=60*60秒=60*60*1000毫秒
    public static final int ZERO = 0;
    /**
     * ONE_SECOND is a long, so every product below uses long arithmetic; ONE_DAY = 24 * 60 * 60 *
     * 1000 = 86,400,000.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = 60 * ONE_SECOND;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long HALF_DAY = 12 * ONE_HOUR;
    public static final long FIFTEEN_MINUTES = 15 * ONE_MINUTE;
    public static final long THIRTY_MINUTES = 30 * ONE_MINUTE;
    public static final long FOUR_MINUTES = 4 * ONE_MINUTE;
    public static final long FIVE_MINUTES = 5 * ONE_MINUTE;
    public static final long TEN_MINUTES = 10 * ONE_MINUTE;
    /**
     * Same value as THIRTY_MINUTES, 1,800,000, and so is THIRTY_MINUTES_THIRD.
     */
    public static final long THIRTY_MINUTES_SECOND = 30 * ONE_MINUTE;
    public static final long TWO_HOURS = 2 * ONE_HOUR;
    public static final long THIRTY_MINUTES_THIRD = 30 * ONE_MINUTE;
    /**
     * Equals FIVE_MINUTES (300,000), just as TEN_MINUTES_SECOND equals TEN_MINUTES (600,000).
     */
    public static final long FIVE_MINUTES_SECOND = 5 * ONE_MINUTE;
    public static final long TEN_SECONDS = 10 * ONE_SECOND;
    public static final long FIVE_SECONDS = 5 * ONE_SECOND;
    public static final long THREE_HUNDRED_MILLIS = 300;
    public static final long TEN_MINUTES_SECOND = 10 * ONE_MINUTE;
    /**
     * Boxed once here, so callers that need a Long zero share this instance instead of autoboxing.
     */
    public static final Long ZERO_BOXED = Long.valueOf(0);

    /**
     * Each code is the negation of its numeric suffix, running from -1 to -17.
     */
    public interface ErrorCodes {
        int ERROR_CODE_1 = -1;
        int ERROR_CODE_2 = -2;
        int ERROR_CODE_3 = -3;
        int ERROR_CODE_4 = -4;
        int ERROR_CODE_5 = -5;
        int ERROR_CODE_6 = -6;
        int ERROR_CODE_7 = -7;
        int ERROR_CODE_8 = -8;
        int ERROR_CODE_9 = -9;
        int ERROR_CODE_10 = -10;
        int ERROR_CODE_11 = -11;
        int ERROR_CODE_12 = -12;
        int ERROR_CODE_13 = -13;
        int ERROR_CODE_14 = -14;
        int ERROR_CODE_15 = -15;
        int ERROR_CODE_16 = -16;
        int ERROR_CODE_17 = -17;
    }
}
