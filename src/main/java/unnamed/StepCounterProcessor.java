package unnamed;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

/**
 * Turns the step counter's running total (steps since boot) into today's steps of the current
 * user. The total at the day's first reading is kept as "date,total" under SP_INIT_STEP + user
 * id, and today's steps as "date,steps" under SP_TODAY_STEP + user id.
 */
public class StepCounterProcessor {
    private static StepCounterProcessor instance;

    public static synchronized StepCounterProcessor getInstance() {
        if (instance == null) {
            instance = new StepCounterProcessor();
        }
        return instance;
    }

    public synchronized void onStepCounted(float total, Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        int userId = user != null ? user.getId() : 0;
        PreferenceStore2 prefs = new PreferenceStore2(context);
        String today = DateFormatter.today();
        int counted = (int) total;

        String[] todayRecord = StepRecordUtil.splitStepRecord(
                prefs.getString(HealthPrefsKeys.SP_TODAY_STEP + userId, StepRecordUtil.defaultStepRecord()));
        int todaySteps = today.equals(todayRecord[0]) ? parse(todayRecord[1]) : 0;

        String[] initRecord = StepRecordUtil.splitStepRecord(
                prefs.getString(HealthPrefsKeys.SP_INIT_STEP + userId, StepRecordUtil.defaultStepRecord()));
        int base = parse(initRecord[1]);
        // A new day starts from the current total; a total below the base means the counter
        // restarted (reboot), so the steps already counted today are kept.
        if (!today.equals(initRecord[0])) {
            base = counted;
            prefs.putString(HealthPrefsKeys.SP_INIT_STEP + userId, today + "," + base);
        } else if (counted < base) {
            base = -todaySteps;
            prefs.putString(HealthPrefsKeys.SP_INIT_STEP + userId, today + "," + base);
        }
        prefs.putString(HealthPrefsKeys.SP_TODAY_STEP + userId, today + "," + (counted - base));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
