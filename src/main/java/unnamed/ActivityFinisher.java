/*
 * Runnable that finishes the wrapped Activity when run, so a finish can be posted for later.
 */
package unnamed;

import android.app.Activity;

final class ActivityFinisher implements Runnable {
    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.finish();
    }
}
