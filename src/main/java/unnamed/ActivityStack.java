/*
 * Holds a static list of activities shared by all callers; finishAll finishes each listed activity
 * that is not already finishing or destroyed, then empties the list.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<Activity>();

    public static void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed())
                    activity.finish();
            }
        }
        activities.clear();
    }

    public static void register(Activity activity) {
        // Duplicates are allowed, and unregister removes only one matching entry per call.
        activities.add(activity);
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }
}
