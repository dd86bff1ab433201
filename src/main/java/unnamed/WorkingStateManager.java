/*
 * Keeps one working-state record per user identity, plus the helpers that display it. The record
 * goes through WBSysUtils under a key made of WORKING_STATE_KEY_PREFIX and the current identity
 * id, so switching identity switches records. The last update time is stored separately as a
 * string in MXAPI's key-value store. The other methods format the end time, build status image
 * URLs from the server host, check visible person columns and test the theme color.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class WorkingStateManager {
    public static final String WORKING_STATE_KEY_PREFIX = "mx_working_state_key";
    private static WorkingStateManager instance;

    private static final String LAST_UPDATE_TIME_KEY = "key_last_update_owness_time";

    public final int defaultInterval;

    /**
     * A missing or empty stored string reads as 0, and a non-numeric string makes Long.valueOf
     * throw NumberFormatException. Saving 1500 stores "1500", which reads back as 1500.
     */
    public static long getLastUpdateTime(Context context) {
        String timeStr = MXAPI.getInstance(context).getValue(context, LAST_UPDATE_TIME_KEY);
        return TextUtils.isEmpty(timeStr) ? 0 : Long.valueOf(timeStr);
    }

    public static void saveLastUpdateTime(Context context, long time) {
        MXAPI.getInstance(context).saveKeyValue(context, LAST_UPDATE_TIME_KEY, String.valueOf(time));
    }

    /**
     * Lazy singleton with double-checked locking. The class lock is taken only while instance is
     * null, and the second check stops two threads from both constructing it.
     */
    public static WorkingStateManager getInstance() {
        if (null == instance) {
            synchronized (WorkingStateManager.class) {
                if (null == instance) {
                    instance = new WorkingStateManager();
                }
            }
        }
        return instance;
    }

    private WorkingStateManager() {
        defaultInterval = 10000;
    }

    private String getStateKey() {
        return WORKING_STATE_KEY_PREFIX + "_" + getCurrentIdentityId();
    }

    /**
     * Returns -1 when no user is cached or the user has no current identity, so all such cases
     * share the key "mx_working_state_key_-1".
     */
    private static int getCurrentIdentityId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (null != account) {
            if (null != account.getCurrentIdentity()) {
                return account.getCurrentIdentity().getId();
            }
        }
        return -1;
    }

    public MXWorkingStateBean getWorkingState() {
        // Returns null both when nothing is stored under the key and when the stored object is not
        // an MXWorkingStateBean.
        Serializable ob = WBSysUtils.readObj(getStateKey());
        return ob == null ? null : ob instanceof MXWorkingStateBean ? (MXWorkingStateBean) ob : null;
    }

    /**
     * 默认时长2个小时（7200秒） 7200000
     */
    public static final int TWO_HOURS_MS = 7200 * 1000;

    /**
     * bean must be non-null. With no end time, the end is now plus TWO_HOURS_MS, which is
     * 7,200,000 ms. An end year later than the current year, such as next January seen in
     * December, gets the full date format. The same or an earlier year gets month and day only.
     */
    public String formatEndTime(Context context, MXWorkingStateBean bean) {
        long var = 0;
        if (!TextUtils.isEmpty(bean.getEndTime())) {
            var = DateUtils2.parseDateTime(bean.getEndTime());
        } else {
            var = System.currentTimeMillis() + TWO_HOURS_MS;
        }
        Calendar varCal = Calendar.getInstance();
        varCal.setTimeInMillis(var);
        int varYear = varCal.get(Calendar.YEAR);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (varYear > currentYear) {
            return context.getString(R.string.mx_working_state_time_end_to) +
                    DateUtils2.formatChineseDateTime(var);
        } else {
            return context.getString(R.string.mx_working_state_time_end_to) +
                    DateUtils2.formatMonthDayTime(var);
        }
    }

    public String getColorImageUrl(Context context, String image_md5) {
        return buildImageUrl(image_md5, true);
    }

    /**
     * Yields host + "/images/user_states/" + "color/" or "white/" + image_md5. For example,
     * isColor false gives <host>/images/user_states/white/abc.
     */
    public String buildImageUrl(String image_md5, boolean isColor) {
        String host = MXKit.getInstance().getKitConfiguration().getServerHost()
                + "/images/user_states/";
        if (isColor) {
            return host + "color/" + image_md5;
        } else {
            return host + "white/" + image_md5;
        }
    }

    public void saveWorkingState(MXWorkingStateBean bean) {
        WBSysUtils.saveObj(getStateKey(), bean);
    }

    /**
     * A null or empty show list gives false. TextUtils.equals is null-safe, so a null column
     * matches an entry whose column is also null. extension itself must be non-null.
     */
    public boolean hasUserShowColumn(String column, WBPersonExtension extension) {
        List<UserDetailShow> lst = extension.getUserShow();
        if (null != lst && !lst.isEmpty()) {
            for (UserDetailShow show : lst) {
                if (TextUtils.equals(column, show.getColumn())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only exact "FFFFFF", "FFFFFFFF" and their all-lowercase forms count as white. An empty or
     * missing color, mixed case such as "FfFfFf", or a leading "#" all return true.
     */
    public boolean isNonWhiteThemeColor(Context context) {
        boolean nonWhite = false;
        String color = MXThemeSkinPreferenceUtil.getThemeGroupColor(context, "group-1");
        if (TextUtils.isEmpty(color)) {
            nonWhite = true;
        } else {
            if (TextUtils.equals(color, "FFFFFF") || TextUtils.equals(color, "FFFFFFFF")
                    || TextUtils.equals(color, "ffffff") || TextUtils.equals(color, "ffffffff")) {
                nonWhite = false;
            } else {
                nonWhite = true;
            }
        }
        return nonWhite;
    }

}
