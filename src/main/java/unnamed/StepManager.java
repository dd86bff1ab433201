package unnamed;

import android.content.Context;

import com.welbefen.kit.plugin.android.pedometer.PedometerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds accelerometer values to AccelerometerStepDetector and tells every added listener today's
 * step count after each detected step.
 */
public class StepManager {
    private static StepManager instance;

    private final List<PedometerActivity.StepListener> listeners = new ArrayList<>();

    public static synchronized StepManager getInstance() {
        if (instance == null) {
            instance = new StepManager();
        }
        return instance;
    }

    public synchronized void addStepListener(PedometerActivity.StepListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeStepListener(PedometerActivity.StepListener listener) {
        listeners.remove(listener);
    }

    public void updateSensorValues(float[] values, Context context) {
        int steps = AccelerometerStepDetector.getInstance().onSensorValues(values, context);
        if (steps < 0) {
            return;
        }
        List<PedometerActivity.StepListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (PedometerActivity.StepListener listener : current) {
            listener.stepChange(steps);
        }
    }
}
