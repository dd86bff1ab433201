package unnamed;

import android.app.Application;

/**
 * The app's foreground detector, made for the application when it is not made yet.
 */
public final class ForegroundTracker {

    private ForegroundTracker() {
    }

    public static ForegroundDetector getInstance(Application application) {
        return ForegroundDetector.create(application);
    }
}
