package unnamed;

import android.widget.TextView;

/**
 * The read countdown of one secret-chat message as ViewUpdateManager drives it: the view that shows
 * the remaining time, and whether updates for it are running.
 */
public class ReadCountDownCallback {
    boolean running;
    TextView view;

    public ReadCountDownCallback(boolean running, TextView view) {
        this.running = running;
        this.view = view;
    }
}
