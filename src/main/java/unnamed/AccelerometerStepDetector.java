package unnamed;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

/**
 * Counts steps from raw accelerometer values on devices without a step counter: a step is a peak
 * of the acceleration magnitude that rises far enough above the last valley, at least
 * MIN_STEP_INTERVAL_MS after the last step. Each step adds one to today's "date,steps" record
 * kept under SP_TODAY_STEP + user id, the same record StepCounterProcessor writes.
 * onSensorValues returns today's steps after a detected step, or -1 when the values made none.
 */
public class AccelerometerStepDetector {
    private static final float PEAK_VALLEY_THRESHOLD = 2.0f;
    private static final long MIN_STEP_INTERVAL_MS = 250;

    private static AccelerometerStepDetector instance;

    private float lastMagnitude;
    private float lastValley;
    private boolean rising;
    private long lastStepTime;

    public static synchronized AccelerometerStepDetector getInstance() {
        if (instance == null) {
            instance = new AccelerometerStepDetector();
        }
        return instance;
    }

    public synchronized int onSensorValues(float[] values, Context context) {
        float magnitude = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        if (lastMagnitude == 0) {
            lastMagnitude = magnitude;
            lastValley = magnitude;
            return -1;
        }
        int steps = -1;
        if (magnitude > lastMagnitude) {
            if (!rising) {
                lastValley = lastMagnitude;
            }
            rising = true;
        } else if (magnitude < lastMagnitude && rising) {
            // lastMagnitude was a peak
            rising = false;
            long now = System.currentTimeMillis();
            if (lastMagnitude - lastValley >= PEAK_VALLEY_THRESHOLD && now - lastStepTime >= MIN_STEP_INTERVAL_MS) {
                lastStepTime = now;
                steps = addStep(context);
            }
        }
        lastMagnitude = magnitude;
        return steps;
    }

    private int addStep(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        int userId = user != null ? user.getId() : 0;
        PreferenceStore2 prefs = new PreferenceStore2(context);
        String today = DateFormatter.today();
        String[] todayRecord = StepRecordUtil.splitStepRecord(
                prefs.getString(HealthPrefsKeys.SP_TODAY_STEP + userId, StepRecordUtil.defaultStepRecord()));
        int todaySteps = 0;
        if (today.equals(todayRecord[0])) {
            try {
                todaySteps = Integer.parseInt(todayRecord[1].trim());
            } catch (Exception e) {
                todaySteps = 0;
            }
        }
        prefs.putString(HealthPrefsKeys.SP_TODAY_STEP + userId, today + "," + (todaySteps + 1));
        return todaySteps + 1;
    }
}
