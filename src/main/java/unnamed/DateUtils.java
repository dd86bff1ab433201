package unnamed;

import java.util.Date;

/**
 * 与日期和时间相关的工具函数
 */
@Deprecated
public class DateUtils {
    private DateUtils() {}

    /**
     * 时间戳到Date的转化
     *
     * @param timestamp
     *            秒级时间戳
     * @return 转化为Date的秒级时间戳
     */
    public static Date fromSeconds(long timestamp) {
        // Seconds to milliseconds, e.g. 90 becomes 90000.
        return new Date(timestamp * 1000L);
    }

    /**
     * 增加误差范围，判断{@code current}是否晚于{@code since}
     *
     * @param current
     *            当前Date
     * @param since
     *            判断的Date
     * @param offsetInSeconds
     *            误差范围
     * @return {@code current}加上误差范围后是否晚于{@code since}
     */
    public static boolean isAfterWithOffset(Date current, Date since, long offsetInSeconds) {
        // The offset widens the window: with offset 5, a current time 3 s before since still
        // counts as after.
        return new Date(current.getTime() + offsetInSeconds * 1000L).after(since);
    }

    /**
     * 增加误差范围，判断{@code current}是否早于{@code since}
     *
     * @param current
     *            当前Date
     * @param since
     *            判断的Date
     * @param offsetInSeconds
     *            误差范围
     * @return {@code current}减去误差范围后是否早于{@code since}
     */
    public static boolean isBeforeWithOffset(Date current, Date since, long offsetInSeconds) {
        // Mirror of isAfterWithOffset: with offset 5, a current time 3 s after since still counts
        // as before.
        return new Date(current.getTime() - offsetInSeconds * 1000L).before(since);
    }

    /**
     * 将Date转化为时间戳
     *
     * @param ts
     *            date
     * @return {@code ts}对应的秒级时间戳
     */
    public static long toSeconds(Date ts) {
        // Integer division truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1.
        return ts.getTime() / 1000L;
    }
}
