package unnamed;

import android.app.Activity;

/**
 * Holds the activity a take-photo step runs from, to start activities and reach its context.
 */
public class ContextHolder {
    private final Activity activity;

    private ContextHolder(Activity activity) {
        this.activity = activity;
    }

    public static ContextHolder of(Activity activity) {
        return new ContextHolder(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
