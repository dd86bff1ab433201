/*
 * Keys for a stored check-in flag and date, plus server paths for querying attendance state and
 * punching.
 */
package unnamed;

/**
 * 网络请求Api路径
 *
 */
public interface AttendanceConstants {

    /**
     * 是否需要进行签到
     */
    String ATTEND_KEY = "is_attend";
    String DATE_KEY ="current_date";

    /**
     * 签到状态查询
     */
    String STATE_PATH = "/api/v2/attendance/state";

    /**
     * 上班/下班打卡
     */
    String PUNCH_PATH = "/api/v2/attendance/punch";
}
